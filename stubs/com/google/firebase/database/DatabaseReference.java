// Stand-in for Firebase Realtime Database DatabaseReference: a path in the in-memory tree; writes apply at once.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path), null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(split(pathString));
        return new DatabaseReference(p);
    }

    /** A child with a new unique key: 8 chars of creation time then 12 random chars, so keys sort by creation. */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (lastRandom) {
            long now = System.currentTimeMillis();
            if (now > lastPushTime) {
                for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            } else {
                // When the clock goes back, this stub keeps the last time and bumps the random
                // part, whereas Firebase's generator takes the new time with fresh random
                // characters.
                now = lastPushTime;
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
                if (i >= 0) lastRandom[i]++;
            }
            lastPushTime = now;
            char[] time = new char[8];
            for (int i = 7; i >= 0; i--) {
                time[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            key.append(time);
            for (int r : lastRandom) key.append(PUSH_CHARS.charAt(r));
        }
        return child(key.toString());
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(Collections.singletonList(path),
                Collections.singletonList(BeanMapper.toPlain(value, false)));
        // The write is already applied and the task already complete; Firebase completes the task
        // only when the server confirms the write.
        return Tasks.forResult(null);
    }

    /** Multi-path update: each key is a path relative to this reference; null removes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> p = new ArrayList<>(path);
            p.addAll(split(e.getKey()));
            paths.add(p);
            values.add(BeanMapper.toPlain(e.getValue(), false));
        }
        FirebaseDatabase.write(paths, values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
