package com.braretor.store.posprinter.imin;

import android.view.View;

/**
 * Helpers for the system bars on iMin devices.
 */
public class SystemUIUtils {

    /**
     * Ors in the flags so visibility flags already set on the view are kept, not replaced.
     */
    public static void setStickFullScreen(View curView) {
        // Immersive sticky fullscreen with hidden navigation and stable layout
        curView.setSystemUiVisibility(curView.getSystemUiVisibility() | 5894);
    }
}
