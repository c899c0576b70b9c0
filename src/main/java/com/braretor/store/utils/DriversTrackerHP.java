package com.braretor.store.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Tracking;
import com.braretor.store.global.Mtd;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks car and bike drivers around the user's location through two GeoFire queries, keeping one
 * marker map and one coordinates map per vehicle type, all keyed by the GeoFire key.
 */
public class DriversTrackerHP {

    private static final String TAG = "DriversTrackerHP";

    private Activity mActivity;
    private GeoLocation mGLRestaurant;
    private GeoQuery mGQCar, mGQBike;
    private GeoFire mGFCar, mGFBike;
    private Tracking mTracking;
    // Scaled bitmap for the car markers
    private Bitmap mBitmapMarker;
    // Markers of the driver cars that has been found or is considered to be into the range
    private Map<String, Marker> mMapCars;
    // Markers of the driver bikes that has been found or is considered to be into the range
    private Map<String, Marker> mMapBikes;
    // Previous and updated coordinates of the car drivers
    private Map<String, DriverCoordinates> mMapCarsCoordinates;
    // Previous and updated coordinates of the bike drivers
    private Map<String, DriverCoordinates> mMapBikesCoordinates;

    public DriversTrackerHP(Activity activity) {
        mActivity = activity;
        // The query centre is read once here, so a later change of Auth.uLatLng() is not seen
        // until a new instance is built.
        mGLRestaurant = new GeoLocation(Auth.uLatLng().latitude, Auth.uLatLng().longitude);
        mGFCar = new GeoFire(Mtd.db().child("Car_Location"));
        mGFBike = new GeoFire(Mtd.db().child("Van_Location"));
        // Get marker image and resize
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.car_marker_1);
        // Scaled to 60 by 110 pixels without filtering; the marker bitmap is built once and
        // shared.
        mBitmapMarker = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 60, 110, false);
    }

    /**
     * Main entry point
     */
    public void track() {
        // Check internet connection
        if (!Mtd.isConnected(mActivity)) {
            Mtd.toast(R.string.check_your_internet_connection, mActivity);
            return;
        }
        // Builds the camera position on the restaurant
        zoomOnRestaurant();
        // Clean old data on map cars
        resetMapCars();
        // Clean old drivers coordinates from previously run
        resetMapCarsCoordinates();
        // Clean old data on map bikes
        resetMapBikes();
        // Clean old drivers coordinates from previously run
        resetMapBikesCoordinates();
        // Load the tracking config
        getConfig();
    }

    /**
     * Get all config from database
     */
    private void getConfig() {
        Mtd.db().child("Config").child("tracking").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot is mapped to Tracking twice, once for the check and once for the
                // stored value.
                if (Mtd.isThisDsOk(dataSnapshot) && Mtd.isConfigTracking(dataSnapshot.getValue(Tracking.class))) {
                    mTracking = dataSnapshot.getValue(Tracking.class);
                    // When restaurant tracking is off in the config, neither query starts and the
                    // maps stay empty.
                    if (mTracking.isRestaurantTracker()) {
                        getNearbyCars();
                        getNearbyBikes();
                    }
                } else {
                    Mtd.toast(R.string.missid_info, mActivity);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Mtd.toast(R.string.onFailure, mActivity);
            }
        });
    }

    /**
     * Check the bike drivers nearby to the restaurant location
     */
    private void getNearbyBikes() {
        // First remove previous listeners if for some reason is already active
        removeBikesListener();
        // Set areas range
        mGQBike = mGFBike.queryAtLocation(mGLRestaurant, mTracking.getRadius());
        mGQBike.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                Log.d(TAG, "onKeyEntered|Bike: " + key);
                // Call when a new location is added to your database within the search area
                // Register the driver coordinates
                exitBike(key);
                enterBike(key, location);
            }

            @Override
            public void onKeyExited(String key) {
                Log.d(TAG, "onKeyExited|Bike: " + key);
                // Call when a location no longer matches the current GeoQuery center or radius.
                // Remove driver from the map
                exitBike(key);
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                Log.d(TAG, "onKeyMoved|Bike: " + key);
                // Move marker on the map
                if (mMapBikes.get(key) != null)
                    coordinateBike(key, mMapBikes.get(key).getPosition(), new LatLng(location.latitude, location.longitude));
                // moveBike reads the coordinates written just above, so the order of these two
                // calls matters.
                moveBike(key, location);
            }

            @Override
            public void onGeoQueryReady() {
                Log.d(TAG, "onGeoQueryReady|Bike");
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                Log.d(TAG, "onGeoQueryError|Bike: " + error.getMessage());
                // Any query error tears down all bike tracking and clears both bike maps, not just
                // the failing key.
                errorBikes(true);
            }
        });
    }

    private void getNearbyCars() {
        // First remove previous listeners if for some reason is already active
        removeCarsListener();
        // Set areas range
        mGQCar = mGFCar.queryAtLocation(mGLRestaurant, mTracking.getRadius());
        mGQCar.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                Log.d(TAG, "onKeyEntered|Car: " + key);
                // Call when a new location is added to your database within the search area
                // Register the driver coordinates
                exitCar(key);
                enterCar(key, location);
            }

            @Override
            public void onKeyExited(String key) {
                Log.d(TAG, "onKeyExited|Car: " + key);
                // Call when a location no longer matches the current GeoQuery center or radius.
                // Remove driver from the map
                exitCar(key);
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                Log.d(TAG, "onKeyMoved|Car: " + key);
                // Move marker on the map
                if (mMapCars.get(key) != null)
                    coordinateCar(key, mMapCars.get(key).getPosition(), new LatLng(location.latitude, location.longitude));
                moveCar(key, location);
            }

            @Override
            public void onGeoQueryReady() {
                Log.d(TAG, "onGeoQueryReady|Car");
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                Log.d(TAG, "onGeoQueryError|Car: " + error.getMessage());
                errorCars(true);
            }
        });
    }

    // All "RESET" methods reset local variable (map, drivers etc) to avoid null pointers
    private void resetMapBikesCoordinates() {
        if (mMapBikesCoordinates != null)
            mMapBikesCoordinates.clear();
        else
            mMapBikesCoordinates = new HashMap<>();
    }

    private void resetMapBikes() {
        if (mMapBikes != null)
            mMapBikes.clear();
        else
            mMapBikes = new HashMap<>();
    }

    /**
     * Reset coordinates for the car location (current and previous updated) on map in order to animate driver icon
     */
    private void resetMapCarsCoordinates() {
        if (mMapCarsCoordinates != null)
            mMapCarsCoordinates.clear();
        else
            mMapCarsCoordinates = new HashMap<>();
    }

    private void resetMapCars() {
        if (mMapCars != null)
            mMapCars.clear();
        else
            mMapCars = new HashMap<>();
    }

    /**
     * Removes GeoQuery listener in order to avoid leak
     */
    private void removeBikesListener() {
        if (mGQBike != null) mGQBike.removeAllListeners();
    }

    private void removeCarsListener() {
        if (mGQCar != null) mGQCar.removeAllListeners();
    }

    /**
     * Coordinate Car (previous and last) on map in order to animate them
     *
     * @param key            The car id
     * @param latLngPrevious Previous coordinate
     * @param latLngUpdated  Last updated coordinate
     */
    private void coordinateCar(String key, LatLng latLngPrevious, LatLng latLngUpdated) {
        // With at least one point given, the entry is stored or replaced; with both null, the key
        // is dropped. exitCar passes null, null to remove it.
        if (latLngPrevious != null || latLngUpdated != null)
            mMapCarsCoordinates.put(key, new DriverCoordinates(latLngPrevious, latLngUpdated));
        else if (mMapCarsCoordinates.get(key) != null)
            mMapCarsCoordinates.remove(key);
    }

    private void coordinateBike(String key, LatLng latLngPrevious, LatLng latLngUpdated) {
        if (latLngPrevious != null || latLngUpdated != null)
            mMapBikesCoordinates.put(key, new DriverCoordinates(latLngPrevious, latLngUpdated));
        else if (mMapBikesCoordinates.get(key) != null)
            mMapBikesCoordinates.remove(key);
    }

    /**
     * Build a camera position on the restaurant location
     */
    private void zoomOnRestaurant() {
        // The position is built and then discarded; no camera moves here.
        new CameraPosition.Builder().target(Auth.uLatLng()).tilt(0).zoom(14.7f).bearing(0).build();
    }

    /**
     * @param showError Whether the failure message has to be shown
     */
    private void errorCars(boolean showError) {
        removeCarsListener();
        // Remove driver from map
        if (mMapCars != null)
            for (Map.Entry<String, Marker> entry : mMapCars.entrySet()) entry.getValue().remove();
        resetMapCars();
        resetMapCarsCoordinates();
        if (showError) Mtd.toast(R.string.onFailure, mActivity);
    }

    private void errorBikes(boolean showError) {
        removeBikesListener();
        // Remove driver from map
        if (mMapBikes != null)
            for (Map.Entry<String, Marker> entry : mMapBikes.entrySet()) entry.getValue().remove();
        resetMapBikes();
        resetMapBikesCoordinates();
        if (showError) Mtd.toast(R.string.onFailure, mActivity);
    }

    /**
     * @param key The key of the GeoFire location exit
     */
    private void exitCar(String key) {
        // Coordinates are dropped even when the key has no marker.
        coordinateCar(key, null, null);
        if (mMapCars.get(key) != null) {
            // Remove driver from map
            mMapCars.get(key).remove();
            mMapCars.remove(key);
        }
    }

    private void exitBike(String key) {
        coordinateBike(key, null, null);
        if (mMapBikes.get(key) != null) {
            // Remove driver from map
            mMapBikes.get(key).remove();
            mMapBikes.remove(key);
        }
    }

    /**
     * @param key      The key of the GeoFire location entered
     * @param location The GeoFire location data
     */
    private void enterCar(String key, GeoLocation location) {
        // Previous and updated start at the same point, so the first move has no earlier segment
        // to draw from.
        LatLng latLngPoint = new LatLng(location.latitude, location.longitude);
        coordinateCar(key, latLngPoint, latLngPoint);
    }

    private void enterBike(String key, GeoLocation location) {
        LatLng latLngPoint = new LatLng(location.latitude, location.longitude);
        coordinateBike(key, latLngPoint, latLngPoint);
    }

    /**
     * Move the driver marker on the map
     *
     * @param geoLocation The GeoFire location data
     */
    private void moveCar(final String key, final GeoLocation geoLocation) {
        // Without a marker, the move only stores the coordinates, and nothing is animated.
        if (mMapCars.get(key) == null) {
            enterCar(key, geoLocation);
        } else {
            // The coordinates entry must exist whenever a marker exists, otherwise this read
            // throws.
            LatLng topLatLngPrevious = mMapCarsCoordinates.get(key).latLngPrevious;
            final LatLng topLatLngUpdated = mMapCarsCoordinates.get(key).latLngUpdated;
            Location startLocation = new Location("gps");
            startLocation.setLatitude(topLatLngPrevious.latitude);
            startLocation.setLongitude(topLatLngPrevious.longitude);
            Location endLocation = new Location("gps");
            endLocation.setLatitude(topLatLngUpdated.latitude);
            endLocation.setLongitude(topLatLngUpdated.longitude);
            // The bearing points from the previous point to the updated one, in degrees east of
            // true north.
            changePositionSmoothly(key, topLatLngUpdated, topLatLngPrevious, startLocation.bearingTo(endLocation), true);
        }
    }

    private void moveBike(final String key, final GeoLocation geoLocation) {
        if (mMapBikes.get(key) == null) {
            enterBike(key, geoLocation);
        } else {
            LatLng topLatLngPrevious = mMapBikesCoordinates.get(key).latLngPrevious;
            final LatLng topLatLngUpdated = mMapBikesCoordinates.get(key).latLngUpdated;
            Location startLocation = new Location("gps");
            startLocation.setLatitude(topLatLngPrevious.latitude);
            startLocation.setLongitude(topLatLngPrevious.longitude);
            Location endLocation = new Location("gps");
            endLocation.setLatitude(topLatLngUpdated.latitude);
            endLocation.setLongitude(topLatLngUpdated.longitude);
            changePositionSmoothly(key, topLatLngUpdated, topLatLngPrevious, startLocation.bearingTo(endLocation), false);
        }
    }

    // Method to move the marker smoothly
    void changePositionSmoothly(final String key, final LatLng finalPosition, final LatLng startPosition, final float bearing, final boolean isCar) {
        // The Handler is bound to the calling thread's looper, so this must run on a thread with a
        // looper, normally the main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        // Each animation lasts half the configured update interval; for example, an interval of
        // 2000 gives 1000 ms.
        final float durationInMs = mTracking.getInterval() / 2.0f;

        // Post a runnable to the event loops
        handler.post(new Runnable() {
            // Track elapsed time
            long elapsed;
            // Track t = elapsed/duration
            float t;
            // The interpolation value
            float v;

            @Override
            public void run() {
                // The loop stops quietly once the driver has left and its marker is gone.
                if ((isCar ? mMapCars.get(key) : mMapBikes.get(key)) == null)
                    return;

                // Set marker rotation
                (isCar ? mMapCars.get(key) : mMapBikes.get(key)).setRotation(bearing);

                // handler loop variables
                elapsed = SystemClock.uptimeMillis() - start;
                // t is held at 1 on the last frame, so the marker ends on the final position.
                t = Math.min(elapsed / durationInMs, 1f);
                v = interpolator.getInterpolation(t);

                // Eased blend; for example, at t = 0.5 the marker sits halfway between start and
                // end.
                final LatLng currentPosition = new LatLng(
                        startPosition.latitude * (1 - v) + finalPosition.latitude * v,
                        startPosition.longitude * (1 - v) + finalPosition.longitude * v
                );

                (isCar ? mMapCars.get(key) : mMapBikes.get(key)).setPosition(currentPosition);

                // Repeat till progress is complete
                if (t < 1) {
                    // Post again 16ms later
                    handler.postDelayed(this, 16);
                } else {
                    (isCar ? mMapCars.get(key) : mMapBikes.get(key)).setVisible(true);
                }
                (isCar ? mMapCarsCoordinates : mMapBikesCoordinates).get(key).latLngPrevious = finalPosition;
            }
        });
    }

    /**
     * Stops both queries and removes every marker without showing a message.
     */
    public void unTrack() {
        errorCars(false);
        errorBikes(false);
    }
}
