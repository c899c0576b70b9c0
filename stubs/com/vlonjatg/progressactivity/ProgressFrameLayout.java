// Stand-in for the progress-activity FrameLayout: shows its own children (content) or a loading, empty or error state in their place.
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ProgressFrameLayout extends FrameLayout {
    private final ProgressStates states = new ProgressStates(this);

    public ProgressFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        states.showContent();
    }

    public void showLoading() {
        states.showLoading();
    }

    public void showEmpty(int icon, String title, String description) {
        states.showEmpty(icon, title, description);
    }

    public void showError(int icon, String title, String description, String buttonText, View.OnClickListener listener) {
        states.showError(icon, title, description, buttonText, listener);
    }
}
