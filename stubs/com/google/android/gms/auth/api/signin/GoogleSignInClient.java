// Stand-in for Google Sign-In (service not rebuilt): hands out the sign-in intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** An intent carrying the options; no Google account screen answers it here. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignInClient.class.getName() + ".SIGN_IN")
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.email);
    }
}
