// Stand-in for Firebase Auth: a credential; providers other than phone are not available here.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class AuthCredential {

    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    /** Checks the credential and returns the user it signs in. */
    FirebaseUser signIn() throws FirebaseException {
        throw new FirebaseException("Sign-in with " + provider + " is not available here");
    }
}
