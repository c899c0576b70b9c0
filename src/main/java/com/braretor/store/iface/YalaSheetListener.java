/*
 * Listener for a multi-step sheet: view-mode and step ints, time-left text, a created order with
 * driver details, failure, reset, and a click trigger.
 */
package com.braretor.store.iface;

import com.braretor.store.fbmodel.Order;

public interface YalaSheetListener {
    void onViewChangeListener(int viewMode);

    void onSearchingStepListener(int step);

    void onSearchingTimeLeftListener(String time);

    void onOrderCreatedListener(Order order, String driverName, String driverPhone);

    void performClickYalaA();

    void onFailure(String error);

    void reset();
}
