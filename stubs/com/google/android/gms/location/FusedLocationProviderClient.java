// Stand-in for the fused location client: answers come from the platform LocationManager (last known fix of GPS, then network, then every new fix of either provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;
    private final Map<LocationCallback, Registration> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        if (looper == null) looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Registration reg = new Registration(callback);
        registrations.put(callback, reg);
        for (String provider : providers()) {
            // Each provider is registered on its own, so the callback can get fixes from GPS and
            // network in turn, where the fused provider delivers one merged stream.
            manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, reg, looper);
        }
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                Location last = lastKnown();
                if (last != null) reg.onLocationChanged(last);
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration reg = registrations.remove(callback);
        if (reg != null) {
            reg.active = false;
            manager.removeUpdates(reg);
        }
        return Tasks.forResult(null);
    }

    /** GPS then network, those of them the device has. */
    private List<String> providers() {
        List<String> existing = manager.getAllProviders();
        List<String> out = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (existing.contains(provider)) out.add(provider);
        }
        return out;
    }

    private Location lastKnown() {
        for (String provider : providers()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) return location;
        }
        return null;
    }

    private static final class Registration implements LocationListener {
        final LocationCallback callback;
        boolean active = true;

        Registration(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (active) callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
    }
}
