// Stand-in for Firebase Realtime Database: one process-wide in-memory JSON tree with listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    static final Object LOCK = new Object();
    /** The tree: null, a leaf (String/Long/Double/Boolean) or a TreeMap ordered by BeanMapper.KEY_ORDER. */
    private static Object root;
    private static final List<Registration> REGS = new ArrayList<>();

    private FirebaseDatabase() {
    }

    static {
        localserver.Seed.rtdb();
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /** Drops every listener and puts the tree back to the sample data (empty without it). */
    public static void resetForTests() {
        synchronized (LOCK) {
            root = null;
            for (Registration r : REGS) r.active = false;
            REGS.clear();
        }
        localserver.Seed.rtdb();
    }

    /** Equal to no data, so the first delivery always happens. */
    private static final Object UNSEEN = new Object();

    static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        /** The data last delivered; UNSEEN before the first delivery. */
        Object last = UNSEEN;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }
    }

    /** The node at path, or null (shared, callers must copy it under LOCK). */
    static Object nodeAt(Object node, List<String> path) {
        Object v = BeanMapper.walk(node, path);
        return v == BeanMapper.MISSING ? null : v;
    }

    static Object read(List<String> path) {
        synchronized (LOCK) {
            return BeanMapper.toPlain(nodeAt(root, path), false);
        }
    }

    /** Writes each plain value (null removes) at its path, then schedules the listeners that see a change. */
    @SuppressWarnings("unchecked")
    static void write(List<List<String>> paths, List<Object> values) {
        synchronized (LOCK) {
            for (int i = 0; i < paths.size(); i++) {
                List<String> path = paths.get(i);
                Object value = values.get(i);
                if (path.isEmpty()) {
                    root = value;
                    continue;
                }
                if (!(root instanceof Map)) root = new TreeMap<String, Object>(BeanMapper.KEY_ORDER);
                List<Map<String, Object>> chain = new ArrayList<>();
                Map<String, Object> node = (Map<String, Object>) root;
                for (String k : path.subList(0, path.size() - 1)) {
                    chain.add(node);
                    Object next = node.get(k);
                    if (!(next instanceof Map)) {
                        if (value == null) break;
                        node.put(k, next = new TreeMap<String, Object>(BeanMapper.KEY_ORDER));
                    }
                    node = (Map<String, Object>) next;
                }
                if (chain.size() < path.size() - 1) continue; // removing under a missing node
                String last = path.get(path.size() - 1);
                if (value == null) node.remove(last);
                else node.put(last, value);
                for (int j = chain.size() - 1; j >= 0 && node.isEmpty(); j--) {
                    chain.get(j).remove(path.get(j));
                    node = chain.get(j);
                }
                if (((Map<?, ?>) root).isEmpty()) root = null;
            }
            // deliverChanges only posts events (they run later on the main looper), so REGS stays unchanged here.
            for (Registration r : REGS) {
                if (related(r.query.path, paths)) deliverChanges(r, r.query.data());
            }
        }
    }

    private static boolean related(List<String> a, List<List<String>> paths) {
        for (List<String> b : paths) {
            int n = Math.min(a.size(), b.size());
            if (a.subList(0, n).equals(b.subList(0, n))) return true;
        }
        return false;
    }

    static void register(Registration r) {
        synchronized (LOCK) {
            REGS.add(r);
            deliverChanges(r, r.query.data());
        }
    }

    static void unregister(Object listener) {
        synchronized (LOCK) {
            for (int i = REGS.size() - 1; i >= 0; i--) {
                Registration r = REGS.get(i);
                if (r.value == listener || r.child == listener) {
                    r.active = false;
                    REGS.remove(i);
                }
            }
        }
    }

    /** Compares now with what the registration last saw and posts the resulting events (under LOCK). */
    @SuppressWarnings("unchecked")
    private static void deliverChanges(Registration r, Object now) {
        if (Objects.equals(now, r.last)) return;
        Object before = r.last;
        r.last = now;
        String key = r.query.key();
        if (r.value != null) {
            DataSnapshot s = new DataSnapshot(key, now);
            post(r, () -> r.value.onDataChange(s));
            return;
        }
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.<String, Object>emptyMap();
        Map<String, Object> cur = now instanceof Map ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
                post(r, () -> r.child.onChildRemoved(s));
            }
        }
        String prev = null;
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            String p = prev;
            if (!old.containsKey(e.getKey())) post(r, () -> r.child.onChildAdded(s, p));
            else if (!Objects.equals(old.get(e.getKey()), e.getValue())) post(r, () -> r.child.onChildChanged(s, p));
            prev = e.getKey();
        }
    }

    static void post(Registration r, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) event.run();
        });
    }
}
