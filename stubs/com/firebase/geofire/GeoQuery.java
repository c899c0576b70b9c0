// Stand-in for GeoFire: watches the location node and reports keys entering, leaving and moving inside a haversine radius.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {

    private static final double EARTH_RADIUS_KM = 6371.0088;

    private final DatabaseReference ref;
    private final GeoLocation center;
    private final double radiusKm;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    private final Map<String, GeoLocation> inside = new LinkedHashMap<>();
    private ValueEventListener dbListener;
    private boolean ready;

    GeoQuery(DatabaseReference ref, GeoLocation center, double radiusKm) {
        this.ref = ref;
        this.center = center;
        this.radiusKm = radiusKm;
    }

    /**
     * Adding the same listener twice registers it twice, where GeoFire throws
     * IllegalArgumentException. A listener added after data has arrived gets no entered or ready
     * events until the database listener fires again, while GeoFire replays the keys inside and
     * onGeoQueryReady to it.
     */
    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        listeners.add(listener);
        if (dbListener == null) {
            dbListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    evaluate(snapshot);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    fire(l -> l.onGeoQueryError(error));
                }
            };
            ref.addValueEventListener(dbListener);
        }
    }

    public void removeAllListeners() {
        listeners.clear();
        if (dbListener != null) {
            ref.removeEventListener(dbListener);
            dbListener = null;
        }
        inside.clear();
        ready = false;
    }

    private interface Event {
        void fire(GeoQueryEventListener l);
    }

    private void evaluate(DataSnapshot snapshot) {
        Map<String, GeoLocation> now = new LinkedHashMap<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            GeoLocation loc = read(child);
            if (loc != null && EARTH_RADIUS_KM * GeoLocation.centralAngle(center.latitude, center.longitude,
                    loc.latitude, loc.longitude) <= radiusKm) now.put(child.getKey(), loc);
        }
        List<Event> events = new ArrayList<>();
        for (Map.Entry<String, GeoLocation> e : now.entrySet()) {
            final String key = e.getKey();
            final GeoLocation loc = e.getValue();
            GeoLocation old = inside.get(key);
            if (old == null) events.add(l -> l.onKeyEntered(key, loc));
            else if (old.latitude != loc.latitude || old.longitude != loc.longitude)
                events.add(l -> l.onKeyMoved(key, loc));
        }
        for (final String key : inside.keySet())
            if (!now.containsKey(key)) events.add(l -> l.onKeyExited(key));
        inside.clear();
        inside.putAll(now);
        if (!ready) {
            ready = true;
            events.add(GeoQueryEventListener::onGeoQueryReady);
        }
        for (Event ev : events) fire(ev);
    }

    /** Tells the event to each listener that is still registered when its turn comes. */
    private void fire(Event ev) {
        for (GeoQueryEventListener l : new ArrayList<>(listeners))
            if (listeners.contains(l)) ev.fire(l);
    }

    /** Reads <key>/l/0 and <key>/l/1; null when missing or not a valid coordinate. */
    private static GeoLocation read(DataSnapshot child) {
        DataSnapshot l = child.child("l");
        if (l == null || !l.exists()) return null;
        Double lat = toDouble(l.child("0").getValue());
        Double lng = toDouble(l.child("1").getValue());
        if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
        return new GeoLocation(lat, lng);
    }

    private static Double toDouble(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof String) {
            try {
                return Double.parseDouble((String) v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
