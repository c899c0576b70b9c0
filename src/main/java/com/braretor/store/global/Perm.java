package com.braretor.store.global;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission requests. The listener is called once, later on the main thread.
 */
public class Perm {

    public interface Listener {
        void onListened(boolean isGranted, String permission);
    }

    /**
     * Android 13 and later ask for POST_NOTIFICATIONS unless it is already granted; earlier
     * versions need no runtime permission, so they report it granted. The request goes through
     * the activity's result registry, so call this before the activity is started (in onCreate).
     */
    public static void askNotificationPermissions(ComponentActivity activity, final Listener listener) {
        final String permission = Manifest.permission.POST_NOTIFICATIONS;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            post(listener, true, permission);
            return;
        }
        activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> listener.onListened(Boolean.TRUE.equals(isGranted), permission))
                .launch(permission);
    }

    private static void post(final Listener listener, final boolean isGranted, final String permission) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onListened(isGranted, permission));
    }
}
