package com.braretor.store.sheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braretor.store.R;
import com.braretor.store.activity.GpsAV;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.LatLngListener;
import com.braretor.store.iface.ShowSheetYalaListener;


/**
 * Bottom sheet with a map on which the user places the customer's location under a fixed centre
 * pin. Submit hands the point under the pin to the LatLngListener. Tapping the place line opens
 * GpsAV through the launcher given by the caller (HomeAV's customer address launcher); HomeAV
 * passes that result on to takeCustomerAddress, which moves the map to the returned point. The
 * same instance is shown again on later requests and starts at the last point picked.
 */
public class LocatingSheet extends BottomSheetDialogFragment implements OnMapReadyCallback {

    private static final float ZOOM = 15f;

    private final String mTitle;
    private final LatLngListener mLatLngListener;
    private final ActivityResultLauncher<Intent> mLauncherCustomerAddress;
    private final ShowSheetYalaListener mShowSheetYalaListener;

    /**
     * The point under the pin, or the one returned by GpsAV. Kept across shows so the map reopens
     * where the user left it.
     */
    private LatLng mLatLng;
    /**
     * Set by onMapReady and cleared with the view, since the map fragment lives in this sheet's
     * view.
     */
    private GoogleMap mMap;

    //Views
    private TextView mTxtTitle;
    private TextView mTxtPlace;
    private TextView mTxtSubmit;
    private ImageView mImgClose;
    private View mViewCenter;

    public LocatingSheet(String title, LatLngListener latLngListener,
                         ActivityResultLauncher<Intent> launcherCustomerAddress,
                         ShowSheetYalaListener showSheetYalaListener) {
        mTitle = title;
        mLatLngListener = latLngListener;
        mLauncherCustomerAddress = launcherCustomerAddress;
        mShowSheetYalaListener = showSheetYalaListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_locating, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        listenUI();
        attachMap();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opened fully and not draggable, so a drag on the map moves the map instead of the sheet.
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetBehavior<?> behavior = ((BottomSheetDialog) getDialog()).getBehavior();
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setDraggable(false);
        }
    }

    @Override
    public void onDestroyView() {
        mMap = null;
        super.onDestroyView();
    }

    private void initUI(View view) {
        mTxtTitle = view.findViewById(R.id.sheetLocating_txt_title);
        mTxtPlace = view.findViewById(R.id.sheetLocating_txt_place);
        mTxtSubmit = view.findViewById(R.id.sheetLocating_txt_submit);
        mImgClose = view.findViewById(R.id.sheetLocating_img_close);
        mViewCenter = view.findViewById(R.id.sheetLocating_view_centerOfParent);

        mTxtTitle.setText(mTitle);
        // The pin marks the map's centre; it is shown once the map can report that centre.
        mViewCenter.setVisibility(View.INVISIBLE);
        showPlace();
    }

    private void listenUI() {
        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTxtPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GpsAV answers with the current position; the result reaches HomeAV's launcher
                // callback, which hands it to takeCustomerAddress.
                mLauncherCustomerAddress.launch(new Intent(requireActivity(), GpsAV.class));
            }
        });

        mTxtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng latLng = (mMap != null) ? mMap.getCameraPosition().target : mLatLng;
                if (latLng == null) {
                    Mtd.toast(R.string.please_detect_location, requireActivity());
                    return;
                }
                mLatLng = latLng;
                dismiss();
                // The caller is told to show its Yala panel again before it receives the point,
                // because it checks that request while handling the point.
                mShowSheetYalaListener.onShow();
                mLatLngListener.onLatLngListener(latLng);
            }
        });
    }

    private void attachMap() {
        SupportMapFragment mapFragment;
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.sheetLocating_mapView);
        if (fragment instanceof SupportMapFragment) {
            mapFragment = (SupportMapFragment) fragment;
        } else {
            mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.sheetLocating_mapView, mapFragment)
                    .commitNow();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A callback that arrives after the view was destroyed is ignored.
        if (googleMap == null || getView() == null) return;
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        LatLng start = (mLatLng != null) ? mLatLng : Cst.AMMAN_LATLNG;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, ZOOM));
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mMap == null) return;
                mLatLng = mMap.getCameraPosition().target;
                showPlace();
            }
        });
        mViewCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the result of GpsAV ("lat" and "lng" double extras with RESULT_OK). Any other
     * result changes nothing. The map moves to the point when the sheet is showing; otherwise the
     * point is where the map opens next time.
     */
    public void takeCustomerAddress(ActivityResult result) {
        if (result == null || result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();
        if (data == null || !data.hasExtra("lat") || !data.hasExtra("lng")) return;

        mLatLng = new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0));
        if (mMap != null && isAdded()) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, ZOOM));
        }
    }

    /**
     * Shows the address of the picked point, its coordinates when no address is found, or the
     * hint when nothing is picked yet.
     */
    private void showPlace() {
        if (mTxtPlace == null || getActivity() == null) return;
        if (mLatLng == null) {
            mTxtPlace.setText("");
            return;
        }
        mTxtPlace.setText(Mtd.getFullAddress(mLatLng, getActivity()));
    }
}
