// Stand-in for Firebase Realtime Database DataSnapshot: an immutable copy of part of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object data;

    DataSnapshot(String key, Object data) {
        this.key = key;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getKey() {
        return key;
    }

    /** Map, List (for keys "0".."n-1"), Long, Double, String or Boolean; null when absent. */
    public Object getValue() {
        return toValue(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) BeanMapper.convert(toValue(data), valueType);
    }

    @SuppressWarnings("unchecked")
    private static Object toValue(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = (Map<String, Object>) v;
        boolean list = true;
        int i = 0;
        // Only keys "0".."n-1" in exact order become a List here; Firebase also turns sparse
        // integer keys into an array when more than half of the slots hold values.
        for (String k : m.keySet()) list &= k.equals(String.valueOf(i++));
        if (list) {
            List<Object> out = new ArrayList<>();
            for (Object o : m.values()) out.add(toValue(o));
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), toValue(e.getValue()));
        return out;
    }

    public DataSnapshot child(String path) {
        List<String> p = Query.split(path);
        return new DataSnapshot(p.isEmpty() ? key : p.get(p.size() - 1), FirebaseDatabase.nodeAt(data, p));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** Children in key order. */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
                out.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }
}
