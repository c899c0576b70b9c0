/*
 * Callback that gives distance and time strings, an empty result, or error text.
 */
package com.braretor.store.iface;

public interface OnRoutesListener {
    void onSuccess(String distance, String time);

    void onEmpty();

    void onFailure(String errorMsg);
}
