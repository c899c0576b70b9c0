// Stand-in for the Maps BitmapDescriptor: the image of a marker; nothing is drawn here, so it carries none.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
