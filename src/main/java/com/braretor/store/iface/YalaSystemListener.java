/*
 * Callback that receives one RestaurantYalaSystem object through onListener.
 */
package com.braretor.store.iface;

import com.braretor.store.fbmodel.RestaurantYalaSystem;

public interface YalaSystemListener {
    void onListener(RestaurantYalaSystem s);
}
