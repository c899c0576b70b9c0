// Stand-in for Firebase Messaging: a delivered push with its data map.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /** No notification payload is carried by these messages. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        private Notification() {
        }
    }
}
