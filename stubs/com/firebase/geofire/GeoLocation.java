// Stand-in for GeoFire: a latitude/longitude pair, and the haversine great-circle angle shared by the stand-ins.
package com.firebase.geofire;

public class GeoLocation {

    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Haversine: the great-circle angle in radians between two points in degrees; times a sphere radius, the distance in its unit. */
    public static double centralAngle(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
