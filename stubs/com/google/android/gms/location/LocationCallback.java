// Stand-in for the fused LocationCallback: receives LocationResults on the Looper given to requestLocationUpdates.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
