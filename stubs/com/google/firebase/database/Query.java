// Stand-in for Firebase Realtime Database Query: reads and listens on the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    private final String orderChild;
    private final String equalValue;

    Query(List<String> path, String orderChild, String equalValue) {
        this.path = path;
        this.orderChild = orderChild;
        this.equalValue = equalValue;
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    static List<String> split(String p) {
        List<String> out = new java.util.ArrayList<>(Arrays.asList(p.split("/")));
        out.removeIf(String::isEmpty);
        return out;
    }

    /** A private copy of the data this query selects (null when nothing). */
    @SuppressWarnings("unchecked")
    Object data() {
        Object node = FirebaseDatabase.read(path);
        if (orderChild == null || equalValue == null) return node;
        if (!(node instanceof Map)) return null;
        TreeMap<String, Object> out = new TreeMap<>(BeanMapper.KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            Object v = FirebaseDatabase.nodeAt(e.getValue(), split(orderChild));
            // Matching goes through toString, so a stored 5 or true matches "5" or "true";
            // Firebase compares by type, so a string never equals a number.
            if (v != null && !(v instanceof Map) && equalValue.equals(v.toString())) out.put(e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, null);
    }

    public Query equalTo(String value) {
        return new Query(path, orderChild, value);
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(key(), data()));
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot s = new DataSnapshot(key(), data());
        FirebaseDatabase.post(new FirebaseDatabase.Registration(this, listener, null), () -> listener.onDataChange(s));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.register(new FirebaseDatabase.Registration(this, listener, null));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.register(new FirebaseDatabase.Registration(this, null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unregister(listener);
    }

    /** Data is local, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }
}
