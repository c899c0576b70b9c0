/*
 * Keeps the signed-in restaurant as a User object in the Paper store under currentUser_KEY. Every
 * accessor (id, name, area, phone, kitchen flag, location, avatar) is derived from that cached
 * copy, not from the Firebase Auth session. Each accessor reads the store again, so it reflects
 * the latest signIn or updateUser write, and it returns null or false when nothing is cached.
 * updateUser refreshes the cache from the Restaurant node keyed by the cached id. signOut tears
 * down messaging, the Firebase UI session and the whole Paper book before returning to the login
 * screen.
 */
package com.braretor.store.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.braretor.store.R;
import com.braretor.store.fbmodel.User;
import com.braretor.store.global.Mtd;
import com.braretor.store.ntf.FcmHP;

import io.paperdb.Paper;

public class Auth {

    public static final String currentUser_KEY = "currentUser";

    /**
     * Reads the Firebase Auth session, independent of the Paper cache. It returns null when nobody
     * is signed in or the uid is empty.
     */
    public static String firebaseAuthUID() {

        FirebaseUser firebaseuser = auth().getCurrentUser();

        if (firebaseuser == null || TextUtils.isEmpty(firebaseuser.getUid())) {
            return null;
        }

        return firebaseuser.getUid();
    }

    public static FirebaseAuth auth() {

        return FirebaseAuth.getInstance();
    }

    public static void setCurrentUser(final User model) {

        Log.d("UID", model.getId());

        // Replaces any user that was cached before.
        Paper.book().write(currentUser_KEY, model);
    }

    public static void signIn(final User user) {

        setCurrentUser(user);
    }


    public static void signOut(Context context) {

        // Messaging cleanup runs before the Paper book is destroyed, so anything it reads from the
        // cache is still there.
        FcmHP.TopicsHP.unsubscribeAllTopics();
        FcmHP.Database.deleteMyToken();

        AuthUI.getInstance().signOut(context);
        // destroy empties the entire default book, not only currentUser_KEY.
        Paper.book().destroy();
        // The login launch clears the task, so the caller's activity stack is removed.
        AvLauncher.launchLoginAV(context);

        Mtd.toast(R.string.signed_out, context);

    }

    public static String uID() {

        if (getCurrentUser() != null) return getCurrentUser().getId();

        return null;
    }

    /**
     * True only when a user is cached and its id is not empty. A cached user with an empty id
     * counts as signed out.
     */
    public static boolean isSignedIn() {

        if (getCurrentUser() == null) return false;

        if (getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().getId())) return true;

        return false;
    }

    public static User getCurrentUser() {

        return Paper.book().read(currentUser_KEY, null);
    }

    public static String uName() {

        if (getCurrentUser() != null) return getCurrentUser().getName();

        return null;
    }

    public static String uArea() {

        if (getCurrentUser() != null) return getCurrentUser().getArea();

        return null;
    }

    public static String uPhone() {

        if (getCurrentUser() != null) return getCurrentUser().getPhone();

        return null;
    }

    public static boolean isUKitchen() {

        if (getCurrentUser() != null) return getCurrentUser().isKitchen();

        return false;
    }

    @Nullable
    public static LatLng uLatLng() {

        if (getCurrentUser() != null && getCurrentUser().getLocation() != null) {

            // Converts the stored location model with Mtd.cmToLatLng. The result is null when
            // there is no user or no location.
            return Mtd.cmToLatLng(getCurrentUser().getLocation());
        }

        return null;
    }


    public static String uAvatar() {

        if (getCurrentUser() != null) return getCurrentUser().getAvatar();

        return null;
    }

    public interface Listener_updateUser {
        void onResult(boolean isUpdated);
    }

    /**
     * When not signed in, false is reported immediately. Otherwise the result comes later from the
     * task callback.
     */
    public static void updateUser(@Nullable final Listener_updateUser listener) {

        if (!isSignedIn()) {
            if (listener != null) listener.onResult(false);
        } else {

            Mtd.db().child("Restaurant").child(uID()).get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DataSnapshot> task) {

                    boolean isUpdated = false;

                    // Three things must all hold: the task succeeded, Mtd.isThisDsOk accepts the
                    // snapshot, and isThisRestaurantOk accepts the deserialized User. If any of
                    // them fails, the cache is left untouched and false is reported.
                    if (task.isSuccessful() && Mtd.isThisDsOk(task.getResult()) && Mtd.isThisRestaurantOk(task.getResult().getValue(User.class))) {

                        User model = task.getResult().getValue(User.class);
                        // Copies the cached id onto the fresh record, so uID() stays the same
                        // after the cache is rewritten.
                        model.setId(uID());

                        signIn(model);
                        isUpdated = true;
                    }

                    if (listener != null) listener.onResult(isUpdated);
                }
            });

        }

    }

}
