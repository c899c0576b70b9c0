// Stand-in for the Maps BitmapDescriptor: says which image a marker uses (a drawable id, a bitmap, or the default pin of a hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    @Override
    public String toString() {
        if (resourceId != 0) return "resource:" + resourceId;
        if (bitmap != null) return "bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight();
        return "defaultMarker:" + hue;
    }
}
