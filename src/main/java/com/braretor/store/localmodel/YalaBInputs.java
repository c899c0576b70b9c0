/*
 * Mutable bag of public fields with no logic; order value, price and distance are kept as strings,
 * not numbers.
 */
package com.braretor.store.localmodel;

import com.google.android.gms.maps.model.LatLng;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.BuyerRegion;

public class YalaBInputs {
     public LatLng customerLatLng ;
    public String orderValue, vehicle, price, distance, potentialId ;

    public boolean isBagRequired;
    public Branch branch;
    public BuyerRegion customerRegion;
    public String customerRegionName;
}
