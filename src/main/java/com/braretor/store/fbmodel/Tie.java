/*
 * Reads one enabled flag from the Firebase Realtime Database, stored under the hub_REF child named
 * after HUB.Tie, and passes it to a listener. Keys.enabled.name() gives the stored field name,
 * which matches the enabled field.
 */
package com.braretor.store.fbmodel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.HUB;
import com.braretor.store.global.Mtd;

public class Tie {

    public boolean enabled;

    public Tie() {
    }

    public Tie(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static class Database {

        public interface Listener {
            void onListen(Tie tie);
        }

        /**
         * Performs a single read, not a live subscription. The callback gets null when the task
         * fails or Mtd.isThisDsOk rejects the snapshot, so callers must check for null before
         * calling isEnabled().
         */
        public static void get(Listener listener) {
            Firebase.hub_REF
                    .child(HUB.Tie.name())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                        @Override
                        public void onComplete(Task<DataSnapshot> task) {
                            Tie tie = null;
                            if (task.isSuccessful() && Mtd.isThisDsOk(task.getResult())) {
                                tie = task.getResult().getValue(Tie.class);
                            }
                            listener.onListen(tie);
                        }
                    });
        }
    }

    public enum Keys {
        enabled
    }
}
