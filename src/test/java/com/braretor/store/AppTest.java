/*
 * Base for the app's Robolectric tests: every subclass runs with the local servers already
 * started, and each test method begins from a reset device. Shared singletons, persisted Paper
 * data and the auth session are cleared in @Before, so no state carries from one test into the
 * next.
 */
package com.braretor.store;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.paperdb.Paper;
import localserver.LocalServers;

/**
 * Each test starts on empty stand-ins, with the local servers up, the permissions a user grants and
 * no local-broadcast receivers left by an earlier test's activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // Runs once, when the class is first loaded, before any test of any subclass.
        LocalServers.start();
    }

    @Before
    public void freshDevice() {
        FirebaseDatabase.resetForTests();
        FirebaseFirestore.resetForTests();
        Paper.book().destroy();
        FirebaseAuth.getInstance().signOut();
        // The manager is a static singleton that outlives a single test. Clearing its instance
        // field makes the next getInstance build a new, empty one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.braretor.store.com.squareup.picasso");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS);
    }
}
