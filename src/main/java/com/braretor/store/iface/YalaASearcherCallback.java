/*
 * Callback that gives a NearbyDriver result, a pending state, or error text.
 */
package com.braretor.store.iface;

import com.braretor.store.localmodel.NearbyDriver;

public interface YalaASearcherCallback {
    void onFailure(String errorMsg);

    void onResult(NearbyDriver driver);

    void onPend();
}
