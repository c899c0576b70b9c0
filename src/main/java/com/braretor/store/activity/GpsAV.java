/*
 * Lets the user pick a position from the device's current location on a Google map, and returns it
 * to the caller as latitude and longitude extras. Startup is chained: onCreate asks for the map
 * asynchronously, and onMapReady sets it up and runs checkConnection, which wires the OK button
 * and starts getCurrentLocation only while online. getCurrentLocation passes three gates in turn:
 * runtime permission, the system location setting, then fused location updates. The permission and
 * settings detours re-enter it from onRequestPermissionsResult and onActivityResult. Each location
 * batch updates mLatLng and redraws one marker; OK hands back mLatLng, and onDestroy stops the
 * updates.
 */
package com.braretor.store.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.braretor.store.R;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.AppVersionHelper;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

public class GpsAV extends AppCompatActivity implements OnMapReadyCallback {
    private Toolbar mToolbar;
    private GoogleMap mMap;
    private FusedLocationProviderClient mFused;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    /**
     * Timing in milliseconds: updates are wanted every 5000 ms but may be delivered as often as
     * every 3000 ms.
     */
    private static final int UPDATE_INTERVAL = 5000;
    private static final int FASTEST_INTERVAL = 3000;
    /**
     * Minimum movement in meters before a new update is delivered.
     */
    private static final int DISPLACEMENT = 10;
    /**
     * Request codes that route onRequestPermissionsResult and onActivityResult back to the
     * matching step; they only need to differ from each other.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 44;
    private static final int LOCATION_SERVICE_REQUEST_CODE = 55;
    /**
     * Latest detected position. It stays null until a non-null fix arrives and is reset to null at
     * the start of every location batch; the OK button checks it before returning a result.
     */
    private LatLng mLatLng = null;
    private ProgressRelativeLayout mProgress;
    private TextView mTxtOk;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mtd.setFullScreen(this);
        setContentView(R.layout.av_gps);
        // Only the map request starts here; the connection check and location work wait for
        // onMapReady, so mMap is set before any marker is drawn.
        initUI();
    }

    private void checkConnection() {
        // mProgress is assigned here rather than in initUI, so getCurrentLocation and the location
        // callback depend on this method having run first.
        mProgress = findViewById(R.id.avGps_pRelative_root);
        if (Mtd.isConnected(this)) {
            listenUI();
            getCurrentLocation();
        } else {
            // The retry button re-runs this whole method, so connectivity is tested again on each
            // tap.
            mProgress.showError(R.drawable.wifi_gray_250,
                    getString(R.string.no_connection_to_internet),
                    getString(R.string.check_your_internet_connection),
                    getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkConnection();
                        }
                    });
        }
    }

    private void getCurrentLocation() {
        // Updates are requested if at least one of fine or coarse location is granted. With
        // neither, the system dialog is shown and onRequestPermissionsResult calls back into this
        // method.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.ACCESS_COARSE_LOCATION}
                    , LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            // With the location setting off, the dialog sends the user to system settings, and
            // onActivityResult re-checks on return.
            if (!isLocationEnabled()) {
                showSettingsAlert();
            } else {
                mProgress.showLoading();
                // Request and callback are built fresh on every call. Looper.myLooper() delivers
                // results on the calling thread's looper, which is the main thread for every
                // caller here, so the callback may touch views.
                buildLocationRequest();
                buildLocationCallback();
                mFused = LocationServices.getFusedLocationProviderClient(this);
                mFused.requestLocationUpdates(mLocationRequest, mLocationCallback
                        , Looper.myLooper());
            }
        }
    }

    private void initUI() {
        mTxtOk = findViewById(R.id.avGps_txt_ok);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.avGps_fragment_map);
        // The cast requires the layout's map fragment to be a SupportMapFragment; onMapReady runs
        // once the map is available.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // With no map nothing else starts, since checkConnection is only reached from here.
        if (mMap == null) return;
        // The camera starts at the fixed Cst.AMMAN_LATLNG point until the first fix animates it
        // elsewhere.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(Cst.AMMAN_LATLNG));
        handleMap();
        checkConnection();
    }

    private void handleMap() {
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    private void buildLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;
                // Clearing first means a batch holding only null locations leaves mLatLng null, so
                // OK refuses to return. When a batch holds several locations, each one redraws the
                // marker and the last one wins.
                mLatLng = null;
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        if (mLatLng != null) {
                            mProgress.showContent();
                            showMarker();
                        }
                    }
                }
            }
        };
    }

    protected void buildLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        // High accuracy combined with the 10 m minimum: a device that has moved only 8 m since the
        // last delivered fix gets no callback until it passes 10 m.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.turn_on_location);
        alertDialog.setMessage(R.string.gps_not_on_turn_it_on_to_continue);
        // Not cancelable, so the user must either open settings or press cancel. Cancel finishes
        // the activity without calling setResult.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.turn_on),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // onActivityResult ignores resultCode and re-reads the setting itself.
                        startActivityForResult(intent, LOCATION_SERVICE_REQUEST_CODE);
                    }
                });
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_SERVICE_REQUEST_CODE) {
            // While the setting is still off, the dialog and a toast repeat, so the user loops
            // until location is on or they cancel.
            if (!isLocationEnabled()) {
                showSettingsAlert();
                Mtd.toast(R.string.location_service_still_disabled, this);
            } else getCurrentLocation();
        }
    }

    private boolean isLocationEnabled() {
        try {
            // A missing LOCATION_MODE setting throws SettingNotFoundException and is treated as
            // disabled.
            int locationMode = Settings.Secure.getInt(this.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showMarker() {
        // clear removes every marker, so only the newest position is shown.
        mMap.clear();
        mMap.addMarker(new MarkerOptions()
                .title(getString(R.string.store_location))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.store_marker_color_50px))
                .position(mLatLng));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 15));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Either answer, fine or coarse location, is enough to continue.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))
                getCurrentLocation();
            else Mtd.toast(R.string.no_permissions_granted, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppVersionHelper.checkVersion(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mFused is null when updates never started, for example when permission was denied.
        // Otherwise the callback is unregistered, so it stops drawing on a destroyed activity.
        if (mFused != null) mFused.removeLocationUpdates(mLocationCallback);
    }

    private void listenUI() {
        mTxtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any fix, or after a batch with no usable location, the user gets a toast
                // and no result.
                if (mLatLng == null) {
                    Mtd.toast(R.string.please_detect_location, GpsAV.this);
                    return;
                }
                Intent intent = new Intent();
                // Returned as double extras under "lat" and "lng" together with RESULT_OK.
                intent.putExtra("lat", mLatLng.latitude);
                intent.putExtra("lng", mLatLng.longitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
