// Stand-in for Facebook Login (service not rebuilt): receives activity results; no Facebook screen is ever started here, so none is for it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    CallbackManager() {
    }

    /** Returns whether the result belonged to a Facebook request; never the case here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
