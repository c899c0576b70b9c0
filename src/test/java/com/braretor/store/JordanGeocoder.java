package com.braretor.store;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for the Yala B tests (Robolectric's finds no address): every point lies in
 * Jordan, with no address lines, so addresses still show as coordinates.
 */
@Implements(Geocoder.class)
public class JordanGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.US);
        address.setCountryCode("JO");
        return Collections.singletonList(address);
    }
}
