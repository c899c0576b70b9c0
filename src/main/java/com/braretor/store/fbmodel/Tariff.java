package com.braretor.store.fbmodel;

/**
 * Tariff handed to FilterNearbyDriver. The app reads none of its fields, so nothing is mapped.
 */
public class Tariff {

    public Tariff() {
    }
}
