/*
 * A value holder for a delivery location, with two address texts (address and autoAddress) and a
 * CmLatLng position. It is filled through either constructor or the setters, and nothing is
 * validated.
 */
package com.braretor.store.fbmodel;

public class DeliveryAddress {
    public String address, autoAddress;
    public CmLatLng latLng;

    /**
     * Leaves all three fields null until they are set.
     */
    public DeliveryAddress() {

    }

    public DeliveryAddress(String address, String autoAddress, CmLatLng latLng) {
        this.address = address;
        this.autoAddress = autoAddress;
        this.latLng = latLng;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAutoAddress(String autoAddress) {
        this.autoAddress = autoAddress;
    }

    public void setLatLng(CmLatLng latLng) {
        this.latLng = latLng;
    }

    public CmLatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }

    public String getAutoAddress() {
        return autoAddress;
    }
}
