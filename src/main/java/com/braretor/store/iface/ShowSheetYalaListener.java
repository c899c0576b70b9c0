/*
 * Argument-free callback with a single show hook for implementers.
 */
package com.braretor.store.iface;

public interface ShowSheetYalaListener {
    void onShow();
}
