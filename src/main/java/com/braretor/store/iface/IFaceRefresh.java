/*
 * Argument-free callback invoked to ask the implementer to refresh.
 */
package com.braretor.store.iface;

public interface IFaceRefresh {
    void onRefresh();
}
