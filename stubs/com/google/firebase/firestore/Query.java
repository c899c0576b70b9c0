// Stand-in for Firestore Query: filters, ordering and limit, evaluated over the in-memory store on get().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.database.BeanMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    /**
     * Only DESCENDING exists here, while Firestore's Direction also has ASCENDING.
     */
    public enum Direction { DESCENDING }

    private enum Op { EQUAL, IN, GREATER_OR_EQUAL }

    final String collectionPath;
    private final List<Object[]> filters; // {field, Op, plain value}
    private final List<Object[]> orders;  // {field, Direction}
    private final long limit;

    Query(String collectionPath, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    private Query with(Object[] filter, Object[] order, long newLimit) {
        List<Object[]> f = new ArrayList<>(filters);
        List<Object[]> o = new ArrayList<>(orders);
        if (filter != null) f.add(filter);
        if (order != null) o.add(order);
        return new Query(collectionPath, f, o, newLimit);
    }

    public Query whereEqualTo(String field, Object value) {
        return with(new Object[]{field, Op.EQUAL, BeanMapper.toPlain(value, true)}, null, limit);
    }

    /**
     * The list is neither size-checked nor required to be non-empty here, unlike Firestore, which
     * rejects an empty list and caps its length.
     */
    public Query whereIn(String field, List<?> values) {
        return with(new Object[]{field, Op.IN, BeanMapper.toPlain(values, true)}, null, limit);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return with(new Object[]{field, Op.GREATER_OR_EQUAL, BeanMapper.toPlain(value, true)}, null, limit);
    }

    public Query orderBy(String field, Direction direction) {
        return with(null, new Object[]{field, direction}, limit);
    }

    public Query limit(long limit) {
        return with(null, null, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        synchronized (FirebaseFirestore.LOCK) {
            String prefix = collectionPath + "/";
            for (Map.Entry<String, Map<String, Object>> e
                    : FirebaseFirestore.DOCS.subMap(prefix, collectionPath + "0").entrySet()) {
                String id = e.getKey().substring(prefix.length());
                if (!id.contains("/") && matches(e.getValue())) {
                    docs.add(new QueryDocumentSnapshot(id, e.getValue()));
                }
            }
        }
        Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        Comparator<DocumentSnapshot> cmp = null;
        for (Object[] o : orders) {
            String field = (String) o[0];
            Comparator<DocumentSnapshot> c = (a, b) -> compare(a.get(field), b.get(field));
            if (o[1] == Direction.DESCENDING) c = c.reversed();
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (!orders.isEmpty() && orders.get(orders.size() - 1)[1] == Direction.DESCENDING) byId = byId.reversed();
        docs.sort(cmp == null ? byId : cmp.thenComparing(byId));
        if (limit >= 0 && docs.size() > limit) docs = new ArrayList<>(docs.subList(0, (int) limit));
        return Tasks.forResult(new QuerySnapshot(docs));
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] o : orders) {
            if (DocumentSnapshot.field(data, (String) o[0]) == BeanMapper.MISSING) return false;
        }
        for (Object[] f : filters) {
            Object v = DocumentSnapshot.field(data, (String) f[0]);
            if (v == BeanMapper.MISSING) return false;
            boolean ok;
            if (f[1] == Op.EQUAL) {
                ok = same(v, f[2]);
            } else if (f[1] == Op.IN) {
                ok = false;
                for (Object c : (List<?>) f[2]) ok |= same(v, c);
            } else {
                ok = rank(v) == rank(f[2]) && compare(v, f[2]) >= 0;
            }
            if (!ok) return false;
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (rank(a) != rank(b)) return false;
        return rank(a) >= 5 ? a.equals(b) : compare(a, b) == 0;
    }

    /** Firestore type order: null, booleans, numbers, timestamps, strings, then lists and maps. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        // Any value that is not a List ranks with maps, so a Blob, GeoPoint or DocumentReference
        // sorts after lists here, whereas Firestore places them between strings and arrays.
        return v instanceof List ? 5 : 6;
    }

    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Timestamp) a).compareTo((Timestamp) b);
            case 4: return ((String) a).compareTo((String) b);
            // Lists and maps compare as equal among themselves in this stub, whereas Firestore
            // orders arrays element by element and maps by key, then value.
            default: return 0;
        }
    }
}
