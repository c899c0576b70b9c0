/*
 * Plain holder for two tracker flags, an interval and a radius. Its public fields and the matching
 * getters and setters read and write the same values, so a change made either way is seen by both.
 */
package com.braretor.store.fbmodel;

public class Tracking {
    public boolean driverTracker, restaurantTracker;
    public int interval;
    public double radius;
    /**
     * Leaves both flags false and both numbers at zero until setters or direct field writes change
     * them.
     */
    public Tracking() {
    }
    public Tracking(boolean driverTracker, boolean restaurantTracker, int interval, double radius) {
        this.driverTracker = driverTracker; this.restaurantTracker = restaurantTracker;
        this.interval = interval; this.radius = radius;
    }
    public boolean isDriverTracker() {
        return driverTracker;
    }
    public void setDriverTracker(boolean driverTracker) {
        this.driverTracker = driverTracker;
    }
    public boolean isRestaurantTracker() {
        return restaurantTracker;
    }
    public void setRestaurantTracker(boolean restaurantTracker) {
        this.restaurantTracker = restaurantTracker;
    }
    public int getInterval() {
        return interval;
    }
    public void setInterval(int interval) {
        this.interval = interval;
    }
    public double getRadius() {
        return radius;
    }
    public void setRadius(double radius) {
        this.radius = radius;
    }
}
