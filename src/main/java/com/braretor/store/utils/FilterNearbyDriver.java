/*
 * Stores a nearby driver, its list position, a tariff and an activity from the constructor;
 * filter() has an empty body and reads none of them.
 */
package com.braretor.store.utils;

import android.app.Activity;

import com.braretor.store.fbmodel.Tariff;
import com.braretor.store.localmodel.NearbyDriver;

public class FilterNearbyDriver {

    private Activity mActivity;
    private Tariff mTariff;
    private NearbyDriver mNearbyDriver;
    private int mDriverPosition;

    public FilterNearbyDriver(NearbyDriver nearbyDriver, int driverPosition, Tariff tariff, Activity activity) {
        mNearbyDriver = nearbyDriver;
        mActivity = activity;
        mDriverPosition = driverPosition;
        mTariff = tariff;
    }

    public void filter() {
    }
}
