// Stand-in for Firestore DocumentSnapshot: a private copy of one document's fields at read time.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import com.google.firebase.database.BeanMapper;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    @SuppressWarnings("unchecked")
    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = (Map<String, Object>) FirebaseFirestore.copy(data);
    }

    /** Whether the dotted field path is present in data. */
    static boolean has(Map<String, Object> data, String fieldPath) {
        String[] keys = fieldPath.split("\\.");
        Object node = data;
        for (String k : keys) {
            if (!(node instanceof Map) || !((Map<?, ?>) node).containsKey(k)) return false;
            node = ((Map<?, ?>) node).get(k);
        }
        return true;
    }

    static Object field(Map<String, Object> data, String fieldPath) {
        Object node = data;
        for (String k : fieldPath.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(k);
        }
        return node;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : (T) BeanMapper.convert(data, valueType);
    }

    public boolean contains(String field) {
        return data != null && has(data, field);
    }

    public Object get(String field) {
        return data == null ? null : field(data, field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Double getDouble(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.doubleValue();
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    public Date getDate(String field) {
        Timestamp t = getTimestamp(field);
        return t == null ? null : t.toDate();
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) get(field);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) FirebaseFirestore.copy(data);
    }
}
