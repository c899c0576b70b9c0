/*
 * Callback that gives a long time value, an empty result, or error text.
 */
package com.braretor.store.iface;

public interface ServerTimeCallback {
    void onSuccess(long time);

    void onEmpty();

    void onFailure(String errorMsg);
}
