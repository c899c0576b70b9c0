// Stand-in for GeoFire: radius queries over locations stored at <ref>/<key>/l/0 (lat) and l/1 (lng) in the database stand-in.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

public class GeoFire {

    private final DatabaseReference ref;

    public GeoFire(DatabaseReference ref) {
        this.ref = ref;
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radiusKm) {
        return new GeoQuery(ref, center, radiusKm);
    }
}
