/*
 * Callback that receives two ints, a current count and a total.
 */
package com.braretor.store.iface;

public interface CurrentOrdersCounterListener {
    void onListener(int current, int total);
}
