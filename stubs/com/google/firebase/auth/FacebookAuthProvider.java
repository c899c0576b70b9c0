// Stand-in for Firebase Auth: Facebook credentials (sign-in with them fails: not available here).
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com");
    }
}
