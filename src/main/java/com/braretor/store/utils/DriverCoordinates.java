/*
 * Holds a driver's previous and updated map positions as a pair, in package-visible mutable
 * fields.
 */
package com.braretor.store.utils;

import com.google.android.gms.maps.model.LatLng;

class DriverCoordinates {
    LatLng latLngPrevious;
    LatLng latLngUpdated;

    public DriverCoordinates(LatLng latLngPrevious, LatLng latLngUpdated) {
        this.latLngPrevious = latLngPrevious;
        this.latLngUpdated = latLngUpdated;
    }
}
