// Stand-in for the Maps CameraUpdateFactory: makes CameraUpdates (centre, centre+zoom, fit bounds, zoom in/out) on a Web Mercator camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, float w, float h, float density) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, float w, float h, float density) {
                return new CameraPosition(target, clampZoom(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, float w, float h, float density) {
                return new CameraPosition(c.target, clampZoom(c.zoom + amount), c.tilt, c.bearing);
            }
        };
    }

    /** Centres on the bounds with the largest zoom at which they fit inside the map less the padding (px) on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, float w, float h, float density) {
                float padDp = padding / density;
                double availW = Math.max(1f, w - 2 * padDp), availH = Math.max(1f, h - 2 * padDp);
                // Bounds crossing the 180th meridian, with southwest longitude above northeast,
                // give a negative width that is left out of the zoom and a centre at the plain
                // mean of the longitudes. The Maps class treats such bounds as wrapping east
                // across the meridian.
                double fracX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
                double fracY = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
                double zoom = MAX_ZOOM;
                if (fracX > 0) zoom = Math.min(zoom, log2(availW / (256.0 * fracX)));
                if (fracY > 0) zoom = Math.min(zoom, log2(availH / (256.0 * fracY)));
                double centerY = (mercatorY(bounds.northeast.latitude) + mercatorY(bounds.southwest.latitude)) / 2;
                double centerLat = Math.toDegrees(2 * Math.atan(Math.exp(centerY)) - Math.PI / 2);
                LatLng center = new LatLng(centerLat, (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
                return new CameraPosition(center, clampZoom((float) zoom), 0f, 0f);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
