package com.braretor.store.iface;

/**
 * Callback that gives an order number string on success, or error text.
 */
public interface NumericOrderIdCallback {
    void onSuccess(String orderIdNumber);

    void onFailure(String errorMsg);
}
