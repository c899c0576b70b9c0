/*
 * Holds a device's manufacturer and SDK level, both as strings, with an empty constructor and one
 * that sets both fields.
 */
package com.braretor.store.fbmodel;

public class DeviceInfo {
    public String manufacturer;
    public String sdkInt;

    public DeviceInfo() {
    }

    public DeviceInfo(String manufacturer, String sdkInt) {
        this.manufacturer = manufacturer;
        this.sdkInt = sdkInt;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getSdkInt() {
        return sdkInt;
    }

    public void setSdkInt(String sdkInt) {
        this.sdkInt = sdkInt;
    }

}
