package com.braretor.store.fbmodel;

/**
 * YalaBPending switch: when enabled, a Yala B search that finds no driver still creates the order
 * and leaves it pending.
 */
public class YalaBPending {

    public boolean enabled;

    public YalaBPending() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
