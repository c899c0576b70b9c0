/*
 * Carries two independent boolean flags with a no-argument constructor and getter/setter pairs; a
 * default-constructed instance has both set to false.
 */
package com.braretor.store.fbmodel;

public class RestaurantYalaSystem {
    public boolean yalaArea;

    public boolean yalaDistance;

    public RestaurantYalaSystem() {
        // Empty
    }

    public RestaurantYalaSystem(boolean yalaArea, boolean yalaDistance) {

        this.yalaArea = yalaArea;

        this.yalaDistance = yalaDistance;
    }

    public boolean isYalaArea() {
        return yalaArea;
    }

    public void setYalaArea(boolean yalaArea) {
        this.yalaArea = yalaArea;
    }

    public boolean isYalaDistance() {
        return yalaDistance;
    }

    public void setYalaDistance(boolean yalaDistance) {
        this.yalaDistance = yalaDistance;
    }
}
