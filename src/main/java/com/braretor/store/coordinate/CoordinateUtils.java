/*
 * Reads a coordinate from a loosely typed map, returning a Double as it is and widening a Long,
 * and falling back to 0.0 for a missing key, a null or any other type.
 */
package com.braretor.store.coordinate;

import java.util.Map;

public class CoordinateUtils {
    public static Double extractCoordinate(Map<String, Object> map, String key) {
        if (!map.containsKey(key)) return 0.0;

        Object value = map.get(key);
        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Long) {
            return ((Long) value).doubleValue();
        } else {
            return 0.0;
        }
    }
}
