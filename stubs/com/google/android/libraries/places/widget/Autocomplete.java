// Stand-in for the Places Autocomplete widget: the picked place is read from the result intent's double extras "lat" and "lng" (no extras: a Place without coordinates).
package com.google.android.libraries.places.widget;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

public final class Autocomplete {
    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
            return new Place(new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0)));
        }
        return new Place(null);
    }
}
