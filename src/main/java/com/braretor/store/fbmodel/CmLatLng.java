package com.braretor.store.fbmodel;

/**
 * A stored map position as two plain numbers, lat and lng, so it can live in both databases and in
 * the Paper cache; the no-argument constructor is what the mappers need.
 */
public class CmLatLng {

    public double lat;
    public double lng;

    public CmLatLng() {
    }

    public CmLatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
