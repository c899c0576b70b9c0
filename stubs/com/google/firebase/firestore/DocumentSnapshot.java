// Stand-in for Firestore DocumentSnapshot: one document's fields at read time (the stored map, which writes replace and never change; copied on the way out).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import com.google.firebase.database.BeanMapper;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    /** The value at the dotted field path in data (shared), or BeanMapper.MISSING when it is not there. */
    static Object field(Map<String, Object> data, String fieldPath) {
        return BeanMapper.walk(data, Arrays.asList(fieldPath.split("\\.")));
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : (T) BeanMapper.convert(BeanMapper.toPlain(data, true), valueType);
    }

    public boolean contains(String field) {
        return data != null && field(data, field) != BeanMapper.MISSING;
    }

    /** A private copy of the field's value; null when absent. */
    public Object get(String field) {
        Object v = field(data, field);
        return v == BeanMapper.MISSING ? null : BeanMapper.toPlain(v, true);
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
        return (Map<String, Object>) BeanMapper.toPlain(data, true);
    }
}
