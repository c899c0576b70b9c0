/*
 * Callbacks OrderAdapter sends for row actions: checkbox toggles, refresh after preparing,
 * cancellation, and rating with driver and Auth details.
 */
package com.braretor.store.adapter.order;

import com.braretor.store.fbmodel.Order;

public interface OrderItemCheckListener {
    void onCheck(Order order, boolean isChecked);

    void onRefresh();

    void onCancel(Order order);

    void onRateClick(String orderId, String driverId, String driverName,
                     String driverPhone, String customerId, String customerName,
                     String customerArea);
}
