// Stand-in for Firebase Messaging: the service base class the app's push handler extends.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    /** Called when the install gets a new token; the base does nothing. */
    public void onNewToken(String token) {
    }

    /** Called for each delivered push; the base does nothing. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
