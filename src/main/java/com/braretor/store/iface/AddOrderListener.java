/*
 * Single-method callback that receives an order id string.
 */
package com.braretor.store.iface;

public interface AddOrderListener {
    void addOrder(String orderId);
}
