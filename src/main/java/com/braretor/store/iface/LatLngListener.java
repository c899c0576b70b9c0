package com.braretor.store.iface;

import com.google.android.gms.maps.model.LatLng;

/**
 * Callback that receives one LatLng map coordinate through its single method.
 */
public interface LatLngListener {
    void onLatLngListener(LatLng latLng);
}
