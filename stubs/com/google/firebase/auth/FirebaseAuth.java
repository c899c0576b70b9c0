// Stand-in for Firebase Auth (sign-in service not rebuilt): holds the signed-in user; phone credentials are checked against the codes sent.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                FirebaseUser user = credential.signIn();
                synchronized (FirebaseAuth.this) {
                    currentUser = user;
                }
                source.setResult(new AuthResult());
            } catch (FirebaseException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        // Nothing to detach: this stand-in never registers auth state listeners.
    }

    public interface AuthStateListener {
    }
}
