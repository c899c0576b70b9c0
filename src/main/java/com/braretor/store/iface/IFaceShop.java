/*
 * Callback that hands a list of OfferatRestaurant objects to its implementer.
 */
package com.braretor.store.iface;

import com.braretor.store.fbmodel.OfferatRestaurant;

import java.util.List;

public interface IFaceShop {
    void on(List<OfferatRestaurant> list);
}
