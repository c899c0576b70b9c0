package com.braretor.store.localmodel;

import com.firebase.geofire.GeoLocation;

import org.json.JSONObject;

import java.util.Date;

/**
 * A driver found near a branch during a search: where the location query saw it, its vehicle
 * type ("small" or "big"), and what the later checks add (name, push token, last order date, and
 * the call payload to send it).
 */
public class NearbyDriver {

    private String id;
    private String name;
    private String type;
    private String token;
    private GeoLocation geoLocation;
    private Date dateLastOrder;
    private JSONObject data;

    public NearbyDriver() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }

    public Date getDateLastOrder() {
        return dateLastOrder;
    }

    public void setDateLastOrder(Date dateLastOrder) {
        this.dateLastOrder = dateLastOrder;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
