// Stand-in helper shared by the Realtime Database and Firestore stand-ins: converts beans to plain data and back.
package com.google.firebase.database;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.ServerTimestamp;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class BeanMapper {
    private BeanMapper() {
    }

    /** Realtime Database key order: 32-bit integer keys first (numerically), then the rest as strings. */
    public static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static Integer intKey(String k) {
        if (k.length() > 11 || !k.matches("-?[1-9][0-9]*|0")) return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** What walk answers when the path is not there. */
    public static final Object MISSING = new Object();

    /** The value at path under node, stepping through maps; MISSING when a step is absent or not a map. */
    public static Object walk(Object node, Iterable<String> path) {
        for (String k : path) {
            if (!(node instanceof Map)) return MISSING;
            Map<?, ?> m = (Map<?, ?>) node;
            node = m.get(k);
            if (node == null && !m.containsKey(k)) return MISSING;
        }
        return node;
    }

    private static final class Prop {
        final String name;
        Method getter, setter;
        Field field;
        boolean serverTimestamp;

        Prop(String name) {
            this.name = name;
        }
    }

    private static final Map<Class<?>, Map<String, Prop>> PROPS = new ConcurrentHashMap<>();

    private static Map<String, Prop> props(Class<?> c) {
        Map<String, Prop> cached = PROPS.get(c);
        if (cached != null) return cached;
        Map<String, Prop> m = new LinkedHashMap<>();
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Exclude.class)) continue;
            f.setAccessible(true);
            prop(m, f.getName()).field = f;
            if (f.isAnnotationPresent(ServerTimestamp.class)) m.get(f.getName()).serverTimestamp = true;
        }
        for (Method x : c.getMethods()) {
            String n = x.getName();
            if (Modifier.isStatic(x.getModifiers()) || x.getDeclaringClass() == Object.class
                    || x.isAnnotationPresent(Exclude.class) || x.isBridge()) continue;
            int pc = x.getParameterTypes().length;
            Class<?> rt = x.getReturnType();
            Prop p = null;
            if (pc == 0 && rt != void.class && n.startsWith("get") && n.length() > 3) {
                (p = prop(m, decap(n.substring(3)))).getter = x;
            } else if (pc == 0 && (rt == boolean.class || rt == Boolean.class) && n.startsWith("is") && n.length() > 2) {
                (p = prop(m, decap(n.substring(2)))).getter = x;
            } else if (pc == 1 && n.startsWith("set") && n.length() > 3) {
                p = prop(m, decap(n.substring(3)));
                if (p.setter == null) p.setter = x;
            }
            if (p != null) x.setAccessible(true);
            if (p != null && x.isAnnotationPresent(ServerTimestamp.class)) p.serverTimestamp = true;
        }
        PROPS.put(c, m);
        return m;
    }

    private static Prop prop(Map<String, Prop> m, String name) {
        Prop p = m.get(name);
        if (p == null) m.put(name, p = new Prop(name));
        return p;
    }

    private static String decap(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Turns any value (bean, map, list, array, primitive, enum, date) into plain data.
     * forFirestore=false (Realtime Database): maps become key-ordered TreeMaps without null entries (empty maps
     * become null), lists become index-keyed maps, whole numbers become Long, dates become epoch millis and
     * ServerValue.TIMESTAMP becomes the current time.
     * forFirestore=true: LinkedHashMaps keeping nulls, ArrayLists, Long/Double, Date -> Timestamp, and FieldValue
     * kept as is (a null @ServerTimestamp property becomes FieldValue.serverTimestamp()).
     */
    public static Object toPlain(Object v, boolean forFirestore) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (v instanceof Double || v instanceof Float || !(v instanceof Long || v instanceof Integer
                    || v instanceof Short || v instanceof Byte)) {
                double d = n.doubleValue();
                if (!forFirestore && d == Math.rint(d) && Math.abs(d) < 9.0e18) return (long) d;
                return d;
            }
            return n.longValue();
        }
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Date) return forFirestore ? new Timestamp((Date) v) : (Object) ((Date) v).getTime();
        if (v instanceof Timestamp) return forFirestore ? v : (Object) ((Timestamp) v).toDate().getTime();
        if (v instanceof FieldValue) return v;
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            if (!forFirestore && in.size() == 1 && "timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
            Map<String, Object> out = forFirestore ? new LinkedHashMap<>() : new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object c = toPlain(e.getValue(), forFirestore);
                if (forFirestore || c != null) out.put(String.valueOf(e.getKey()), c);
            }
            return forFirestore || !out.isEmpty() ? out : null;
        }
        if (v instanceof Collection || v.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (v instanceof Collection) items.addAll((Collection<?>) v);
            else for (int i = 0; i < Array.getLength(v); i++) items.add(Array.get(v, i));
            if (forFirestore) {
                List<Object> out = new ArrayList<>();
                for (Object o : items) out.add(toPlain(o, true));
                return out;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < items.size(); i++) m.put(String.valueOf(i), items.get(i));
            return toPlain(m, false);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            for (Prop p : props(v.getClass()).values()) {
                if (p.getter == null && p.field == null) continue;
                Object val = p.getter != null ? p.getter.invoke(v) : p.field.get(v);
                if (val == null && forFirestore && p.serverTimestamp) val = FieldValue.serverTimestamp();
                m.put(p.name, val);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + v.getClass().getName(), e);
        }
        return toPlain(m, forFirestore);
    }

    /** Converts plain data (maps, lists, leaves, Timestamps) to the given type, mapping beans by property name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(Object v, Type type) {
        Class<?> raw = rawClass(type);
        if (v == null || raw == Object.class) return v;
        if (raw == String.class) return v.toString();
        if (raw == Boolean.class || raw == boolean.class) return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            Number n = v instanceof Number ? (Number) v : Double.valueOf(v.toString());
            if (raw == Long.class || raw == long.class) return n.longValue();
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            if (raw == Short.class || raw == short.class) return n.shortValue();
            if (raw == Byte.class || raw == byte.class) return n.byteValue();
            return n;
        }
        if (raw.isEnum()) return Enum.valueOf((Class<? extends Enum>) raw, v.toString());
        if (raw == Date.class) {
            if (v instanceof Timestamp) return ((Timestamp) v).toDate();
            return v instanceof Number ? new Date(((Number) v).longValue()) : v;
        }
        if (raw == Timestamp.class) {
            if (v instanceof Date) return new Timestamp((Date) v);
            return v instanceof Number ? new Timestamp(new Date(((Number) v).longValue())) : v;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> out = raw.isAssignableFrom(LinkedHashMap.class) ? new LinkedHashMap<>()
                    : (Map<String, Object>) newInstance(raw);
            Type vt = typeArg(type, 1);
            if (v instanceof List) {
                List<?> l = (List<?>) v;
                for (int i = 0; i < l.size(); i++) out.put(String.valueOf(i), convert(l.get(i), vt));
            } else {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put(String.valueOf(e.getKey()), convert(e.getValue(), vt));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Collection<Object> out = raw.isAssignableFrom(ArrayList.class) ? new ArrayList<>()
                    : (Collection<Object>) newInstance(raw);
            Type et = typeArg(type, 0);
            Collection<?> in = v instanceof Map ? ((Map<?, ?>) v).values() : (Collection<?>) v;
            for (Object o : in) out.add(convert(o, et));
            return out;
        }
        if (!(v instanceof Map)) {
            throw new RuntimeException("Can't convert " + v.getClass().getName() + " to " + raw.getName());
        }
        Map<?, ?> in = (Map<?, ?>) v;
        Object obj = newInstance(raw);
        try {
            for (Prop p : props(raw).values()) {
                if (!in.containsKey(p.name) || (p.setter == null && (p.field == null || Modifier.isFinal(p.field.getModifiers())))) continue;
                Type t = p.setter != null ? p.setter.getGenericParameterTypes()[0] : p.field.getGenericType();
                Object val = convert(in.get(p.name), t);
                if (val == null && rawClass(t).isPrimitive()) continue;
                if (p.setter != null) p.setter.invoke(obj, val);
                else p.field.set(obj, val);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize " + raw.getName(), e);
        }
        return obj;
    }

    private static Object newInstance(Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(c.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return rawClass(((ParameterizedType) t).getRawType());
        if (t instanceof WildcardType) return rawClass(((WildcardType) t).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArg(Type t, int i) {
        if (t instanceof ParameterizedType) {
            Type[] a = ((ParameterizedType) t).getActualTypeArguments();
            return a.length > i ? a[i] : Object.class;
        }
        return Object.class;
    }
}
