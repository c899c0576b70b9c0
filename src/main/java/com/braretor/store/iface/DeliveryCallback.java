/*
 * Callback for a title, a created Order with driver name and phone, stop, or failure.
 */
package com.braretor.store.iface;

import com.braretor.store.fbmodel.Order;

public interface DeliveryCallback {
    void setTitle(String title);

    void onSuccess(Order order, String driverName, String driverPhone);

    void onStopSearch();

    void onFailure();
}
