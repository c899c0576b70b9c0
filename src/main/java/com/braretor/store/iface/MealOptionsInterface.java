package com.braretor.store.iface;

/**
 * Argument-free callback with a single options hook for implementers.
 */
public interface MealOptionsInterface {
    void onOptionsListener();
}
