/*
 * Callback that returns a Branch, a LatLng, a name, a base price and an extra price with bags.
 */
package com.braretor.store.iface;

import com.google.android.gms.maps.model.LatLng;
import com.braretor.store.fbmodel.Branch;

public interface YalaCustomerDialogCallback {
    void onSuccess(Branch branch, LatLng latLang, String name, double basePrice, double extraPriceWithBags);
}
