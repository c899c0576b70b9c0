// Stand-in for Firestore WriteBatch: queued writes applied together, atomically, on commit().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.Timestamp;
import com.google.firebase.database.BeanMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private enum Kind { SET, MERGE, UPDATE, DELETE }

    private static final class Op {
        final Kind kind;
        final String path;
        final Map<String, Object> data;

        Op(Kind kind, String path, Map<String, Object> data) {
            this.kind = kind;
            this.path = path;
            this.data = data;
        }
    }

    private final List<Op> ops = new ArrayList<>();

    WriteBatch() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> plain(Object data) {
        return (Map<String, Object>) BeanMapper.toPlain(data, true);
    }

    public WriteBatch set(DocumentReference document, Object data) {
        ops.add(new Op(Kind.SET, document.path, plain(data)));
        return this;
    }

    public WriteBatch set(DocumentReference document, Object data, SetOptions options) {
        // The options argument is never read, so every call merges; Firestore reads it and also
        // supports merges limited to chosen fields.
        ops.add(new Op(Kind.MERGE, document.path, plain(data)));
        return this;
    }

    /** Keys may be dotted field paths ("a.b"). */
    public WriteBatch update(DocumentReference document, Map<String, Object> data) {
        ops.add(new Op(Kind.UPDATE, document.path, plain(data)));
        return this;
    }

    public WriteBatch delete(DocumentReference document) {
        ops.add(new Op(Kind.DELETE, document.path, null));
        return this;
    }

    /** Applies every write, or none when an update targets a missing document. */
    @SuppressWarnings("unchecked")
    public Task<Void> commit() {
        // Nothing here stops further use after a commit; Firestore throws IllegalStateException
        // once a batch has been committed.
        synchronized (FirebaseFirestore.LOCK) {
            Timestamp now = Timestamp.now();
            Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
            for (Op op : ops) {
                Map<String, Object> cur = staged.containsKey(op.path) ? staged.get(op.path)
                        : (Map<String, Object>) BeanMapper.toPlain(FirebaseFirestore.DOCS.get(op.path), true);
                if (op.kind == Kind.SET) {
                    cur = (Map<String, Object>) resolve(op.data, now);
                } else if (op.kind == Kind.MERGE) {
                    if (cur == null) cur = new LinkedHashMap<>();
                    merge(cur, (Map<String, Object>) resolve(op.data, now));
                } else if (op.kind == Kind.UPDATE) {
                    if (cur == null) {
                        // In this stub the failure is a plain FirebaseException; Firestore fails
                        // with a FirebaseFirestoreException of code NOT_FOUND.
                        return Tasks.forException(new FirebaseException("NOT_FOUND: No document to update: " + op.path));
                    }
                    for (Map.Entry<String, Object> e : op.data.entrySet()) {
                        String[] keys = e.getKey().split("\\.");
                        Map<String, Object> node = cur;
                        for (int i = 0; i < keys.length - 1; i++) {
                            Object next = node.get(keys[i]);
                            if (!(next instanceof Map)) node.put(keys[i], next = new LinkedHashMap<String, Object>());
                            node = (Map<String, Object>) next;
                        }
                        node.put(keys[keys.length - 1], resolve(e.getValue(), now));
                    }
                } else {
                    cur = null;
                }
                staged.put(op.path, cur);
            }
            for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
                if (e.getValue() == null) FirebaseFirestore.DOCS.remove(e.getKey());
                else FirebaseFirestore.DOCS.put(e.getKey(), e.getValue());
            }
        }
        // By the time this returns, the writes are applied and the task is complete; Firestore's
        // commit task completes later.
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object old = into.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    /** Deep copy with every FieldValue.serverTimestamp() replaced by now. */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object v, Timestamp now) {
        // Every FieldValue becomes the commit time here, not just serverTimestamp(); Firestore
        // applies each kind of FieldValue in its own way.
        if (v instanceof FieldValue) return now;
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), resolve(e.getValue(), now));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) out.add(resolve(o, now));
            return out;
        }
        return v;
    }
}
