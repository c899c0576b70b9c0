// Stand-in for FirebaseUI Auth: the result code of the sign-in screen.
package com.firebase.ui.auth.data.model;

public class FirebaseAuthUIAuthenticationResult {

    private final Integer resultCode;

    public FirebaseAuthUIAuthenticationResult(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public Integer getResultCode() {
        return resultCode;
    }
}
