// Stand-in for Firebase Auth: a verification id plus the code the user typed.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class PhoneAuthCredential extends AuthCredential {

    private final String verificationId;
    private final String code;

    PhoneAuthCredential(String verificationId, String code) {
        super("phone");
        this.verificationId = verificationId;
        this.code = code;
    }

    @Override
    FirebaseUser signIn() throws FirebaseException {
        return PhoneAuthProvider.redeem(verificationId, code);
    }
}
