// Stand-in for the Maps CameraUpdate: a change of camera that a GoogleMap applies to its current position and size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this update, from the current camera and the map's size in dp. */
    abstract CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density);
}
