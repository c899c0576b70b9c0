/*
 * Callback that gives a queue of NearbyDriver objects, a pending state, destruction, or error
 * text.
 */
package com.braretor.store.iface;

import com.braretor.store.localmodel.NearbyDriver;

import java.util.List;

public interface YalaBSearcherCallback {
    void onQueue(List<NearbyDriver> list);

    void onFailure(String errorMsg);

    void onDestroyed();

    void onPend();
}
