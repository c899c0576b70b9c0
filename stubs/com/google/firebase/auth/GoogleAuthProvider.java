// Stand-in for Firebase Auth: Google credentials (sign-in with them fails: not available here).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com");
    }
}
