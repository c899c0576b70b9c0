/*
 * Shows a single delivery order on a map and follows its driver live until the order leaves the
 * shipping level. The order id from the launching intent drives a chain of asynchronous steps. The
 * Firestore "Order" document is loaded first, then the driver's "Captain" record, which picks the
 * location node and marker icon. Only then is the map requested, and onMapReady places the
 * markers, attaches the live location listener and wires the buttons. Most helpers read mOrder
 * without a null check, so they must run only after that chain has filled it. Local broadcasts and
 * the location listener are attached in onResume and detached in onPause.
 */
package com.braretor.store.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.logicbeanzs.carrouteanimation.CarMoveAnim;
import com.braretor.store.R;
import com.braretor.store.adapter.MapInfoWindowAP;
import com.braretor.store.apis.APIs;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.BuyerRegion;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.fbmodel.User;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.SearchInputsListener;
import com.braretor.store.utils.AppVersionHelper;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.DialogAddOrder;
import com.braretor.store.utils.DialogConfirm;
import com.braretor.store.utils.MoneyHP;
import com.braretor.store.utils.SignOut;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also its own map callback, so getMapAsync in initMap ends in onMapReady, which
 * is where all map-dependent work starts.
 */
public class TrackingAV extends AppCompatActivity implements
        OnMapReadyCallback,SearchInputsListener  {

    // Views
    private TextView mTxtPicked,mTxtDistance,mTxtDuration, mTxtBuyerRegion,
            mTxtFooterApp,mTxtCall,mTxtChat,mTxtDriverName, mTxtFooterTaskDetails
            ,mTxtCancelOrder,mTxtAddOrder;
    /**
     * These view fields are bound in initUI before the order loads. mTxtDriverName,
     * mTxtCancelOrder and mTxtAddOrder are looked up later, only when their section is shown.
     */
    private ImageView mImgRefresh,mImgLevel, mImgZoomIn,mImgZoomOut;
    /**
     * This is null until onMapReady runs. The zoom buttons, markers and animateCamera all use it,
     * so they must only be reached after the map callback.
     */
    private GoogleMap mMap;
    private ProgressLinearLayout mProgress;

    // strings
    private String mDriverId = "", mLocationTbl = "", mDriverAddressText = "";
    /**
     * These default to empty strings rather than null, so TextUtils.isEmpty checks such as the one
     * guarding the call button work before the driver is loaded.
     */
    private String mDriverPhone = "",mStoreAddress = "",mBuyerAddress = "", mOrderId = "";

    // firebase
    private DatabaseReference mDriverLocationRef;

    // model
    private User mDriver;

    // int
    private int mDriverIconId;

    // objects
    private Marker mDriverMarker;
    /**
     * The three points are filled from the order and from the live location feed. mBuyerLatLng
     * stays null for "branch" orders, so there is no buyer marker and the buyer menu item does
     * nothing for them.
     */
    private LatLng mDriverLatLng = null, mBuyerLatLng = null, mStoreLatLng = null
            ;
    /**
     * This holds the loaded order. It is reset to null at the start of every LoadData and set
     * again only when the Firestore document maps to an Order.
     */
    private Order mOrder = null;
    /**
     * The receivers are created in onResume and unregistered and nulled in onPause, so each one
     * exists only while the activity is in the foreground.
     */
    private PickedBroadcastReceiver mPickedReceiver;
    private CompletedBroadcastReceiver mCompletedReceiver;
    private ConvertBroadcastReceiver mConvertReceiver;
    private BroadcastReceiver mCancelReceiver;

    //boolean
    private boolean isCompleted = false;

    /**
     * Only the layout is set up here. The rest of startup depends on the network check and the
     * asynchronous loads that follow from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_tracking);
        Mtd.hideStatusBar(getWindow());
        checkConnection();
    }

    /**
     * This runs from onMapReady once the map, order, driver and location node are all known.
     * getAddresses runs before showBuyerMarker because the buyer snippet uses mBuyerAddress. track
     * needs mLocationTbl and mDriverId, which LoadData set earlier.
     */
    private void runOnline() {

        // show content
        mProgress.showContent();

        // addresses
        getAddresses();

        // show buyer marker
        showBuyerMarker();

        // track driver
        track();

        // listen ui
        listenUI();

        // check buyer region
        checkBuyerRegion();

        // check customer name
        checkCustomerName();
    }

    /**
     * The customer name row stays in its layout default state unless the order carries a non-empty
     * name.
     */
    private void checkCustomerName() {
        if (!TextUtils.isEmpty(mOrder.getCustomerName())){
            findViewById(R.id.avTracking_lin_header_customerName).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.avTracking_txt_header_customerName)).setText(mOrder.getCustomerName());
        }
    }

    /**
     * This is a single read of the buyer region by id. The header row is revealed only when the
     * record exists and has a name. A read failure only shows a toast and leaves the screen as it
     * was.
     */
    private void checkBuyerRegion() {

        if (TextUtils.isEmpty(mOrder.getBuyerRegionId())){return;}

        Firebase.buyer_region_REF.child(mOrder.getBuyerRegionId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot ds) {
                        if (Mtd.isThisDsOk(ds)) {
                            BuyerRegion buyerRegion = ds.getValue(BuyerRegion.class);
                            // buyer region
                            if (buyerRegion != null && !TextUtils.isEmpty(buyerRegion.getName())) {
                                findViewById(R.id.avTracking_lin_header_buyerRegion)
                                        .setVisibility(View.VISIBLE);
                                mTxtBuyerRegion.setText(buyerRegion.getName());
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Mtd.toast(R.string.error_while_handling_data, TrackingAV.this);
                    }
                });
    }

    /**
     * The progress layout swaps to an error state with no retry action, so the user has to leave
     * or refresh through the menu.
     */
    private void showError() {
        mProgress.showEmpty(R.drawable.error_color_250, getString(R.string.error_while_handling_data), null);
    }

    // errors
    private void finishAV() {Mtd.toast(R.string.missid_info, this);finish();}

    /**
     * This is called only after LoadData has set both points. For "branch" orders mBuyerLatLng is
     * null at this point.
     */
    private void getAddresses() {
        mStoreAddress = Mtd.getFullAddress(mStoreLatLng,this);
        mBuyerAddress = Mtd.getFullAddress(mBuyerLatLng,this);
    }

    /**
     * A missing or wrong-typed map fragment makes the lookup or cast throw. The exception message
     * is toasted and the activity closes instead of waiting for a map that never arrives.
     */
    private void initMap() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.avTracking_fragment_map);
            mapFragment.getMapAsync(this);
        }catch (Exception e) {
            Mtd.toast(e.getMessage(), this);
            finish();
        }
    }

    /**
     * This is the entry point from onCreate and from the retry button. mProgress is looked up
     * here, because every later state change shows through it. When offline, the retry click calls
     * this method again, so the check repeats until a connection exists.
     */
    private void checkConnection() {
        mProgress = findViewById(R.id.avTracking_pLinear_root);
        if (!Mtd.isConnected(this)) {
            mProgress.showError(R.drawable.wifi_gray_250, getString(R.string.no_connection_to_internet),
                    getString(R.string.check_your_internet_connection), getString(R.string.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { checkConnection(); }
                    });
        } else {
        // mOrderId is assigned inside the condition below from the "order_id" intent extra. A
        // missing or empty extra closes the screen with the missing-info toast.
        mOrderId = "";
        if (!TextUtils.isEmpty(mOrderId = getIntent().getStringExtra("order_id"))) {initUI();LoadData();}
        else {finishAV();}}
    }

    /**
     * This loads the order, checks it and then loads its driver. The map is only requested at the
     * end, through initMap, so onMapReady always sees a filled mOrder. Every exit that does not
     * reach initMap either finishes, shows a final state or opens another screen.
     */
    private void LoadData() {
        // loading
        mProgress.showLoading();
        mOrder = null;
        Mtd.fs().collection("Order").document(mOrderId)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(DocumentSnapshot ds) {
                        if (Mtd.isDoc(ds)) {
                            mOrder = ds.toObject(Order.class);
                            if (mOrder == null) {finishAV();return;}
                            // An order with no driver yet cannot be tracked, so the task level
                            // screen is opened instead.
                            if (TextUtils.isEmpty(mOrder.getDriverId())) {
                                Log.e("MYLOG", "no driver - " + mOrderId);
                                AvLauncher.launchTaskLevelAV(null,TrackingAV.this);
                                return;
                            }
                            if (TextUtils.isEmpty(mOrder.getOrderType()) || mOrder.getStoreLatLng() == null
                                    || TextUtils.isEmpty(mOrder.getStatus())) {
                                finishAV();
                                return;
                            }
                            // Status "0" means the driver is still heading to the store, and "1"
                            // means the shipment was picked. After pickup the remaining distance
                            // and duration views are hidden.
                            if (mOrder.getStatus().equals("0")) {
                                mTxtPicked.setText(R.string.on_way_to_you);
                            } else if (mOrder.getStatus().equals("1")) {
                                mTxtDistance.setVisibility(View.GONE);
                                mTxtDuration.setVisibility(View.GONE);
                                mTxtPicked.setText(R.string.picked);
                            }
                            // Only orders at the "shipping" level continue to the map. "completed"
                            // and "canceled" replace the content with a final state, and any other
                            // level simply closes the activity.
                            if (!mOrder.getLevel().equals("shipping")) {
                                if (mOrder.getLevel().equals("completed")) {
                                    showCompleted();
                                }else if (mOrder.getLevel().equals("canceled")) {
                                    showCanceled();
                                }else{
                                    finish();
                                }
                                return;
                            }
                            // set order id
                            mOrder.setOrderId(mOrderId);
                            // The points and driver id are cleared before being set again from
                            // this order, so nothing from an earlier load survives.
                            mStoreLatLng = null;
                            mBuyerLatLng = null;
                            mDriverId = "";
                            // set driver id
                            mDriverId = mOrder.getDriverId();
                            // set buyer lat lng
                            if (!mOrder.getOrderType().equals("branch")) {
                                if (mOrder.getBuyerLatLng() == null) {
                                    finishAV();
                                    return;
                                }
                                mBuyerLatLng = new LatLng(mOrder.getBuyerLatLng().getLat(), mOrder.getBuyerLatLng().getLng());
                            }
                            // set store lat lng
                            mStoreLatLng = new LatLng(mOrder.getStoreLatLng().getLat(), mOrder.getStoreLatLng().getLng());

                            // get driver data and set driver location table
                            Mtd.db().child("Captain").child(mDriverId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot != null && dataSnapshot.exists() && dataSnapshot.getValue() != null) {
                                        mDriver = dataSnapshot.getValue(User.class);
                                        if (mDriver == null || TextUtils.isEmpty(mDriver.getDriverType())) {
                                            finishAV();
                                            return;
                                        }
                                        // The location node and phone are reset first; an
                                        // unknown driver type closes the screen below.
                                        mLocationTbl = "";
                                        mDriverPhone = "";
                                        // driver location table
                                        String status = mOrder.getStatus();
                                        // For example, a "small" driver with status "0" is tracked
                                        // under "Car_Location" with the before-store car icon, and
                                        // a "big" driver with status "1" is tracked under
                                        // "Van_Location" with the after-store bike icon. The icon
                                        // is only assigned for status "0" or "1".
                                        if (mDriver.getDriverType().equals("small")) {
                                            mLocationTbl = "Car_Location";
                                            if (status.equals("0")) {
                                                mDriverIconId = R.drawable.car_marker_before_store_64px;
                                            } else if (status.equals("1")) {
                                                mDriverIconId = R.drawable.car_marker_after_store_64px;
                                            }
                                        } else if (mDriver.getDriverType().equals("big")) {
                                            mLocationTbl = "Van_Location";
                                            if (status.equals("0")) {
                                                mDriverIconId = R.drawable.bike_marker_before_store_64px;
                                            } else if (status.equals("1")) {
                                                mDriverIconId = R.drawable.bike_marker_after_store_64px;
                                            }
                                        }else{
                                            finishAV();
                                            return;
                                        }
                                        if (TextUtils.isEmpty(mLocationTbl) || TextUtils.isEmpty(mDriver.getPhone())
                                                || TextUtils.isEmpty(mDriver.getName())) {
                                            finishAV();
                                            return;
                                        }
                                        // The phone is stored only after the checks pass, so the
                                        // call button stays inert until a driver with a phone is
                                        // confirmed.
                                        mDriverPhone = mDriver.getPhone();
                                        // show driver name
                                        showDriverName(mDriver.getName());
                                        // branch name
                                        if (!Auth.isUKitchen()) {showBranchName();}
                                        // order value
                                        showOrderValue();
                                        showDeliveryPrice();
                                        // The menu was built before the order and driver were
                                        // known; build it again to adjust its items.
                                        invalidateOptionsMenu();
                                        // The map is requested last, after every field that
                                        // onMapReady and runOnline read has been set.
                                        initMap();
                                    }else{
                                        finishAV();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    showError();
                                }
                            });
                        }else{
                            finishAV();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showError();
            }
        });
    }

    /**
     * The row is shown only when the order carries a delivery price, formatted through MoneyHP.ui.
     * Otherwise it is hidden explicitly.
     */
    private void showDeliveryPrice() {
        LinearLayout row = findViewById(R.id.avTracking_lin_header_deiveryPrice);
        TextView txt = findViewById(R.id.avTracking_txt_header_deiveryPrice);
        if (!TextUtils.isEmpty(mOrder.getDeliveryPrice())) {
            row.setVisibility(View.VISIBLE);
            txt.setText(MoneyHP.ui(mOrder.getDeliveryPrice()));
        }else{
            row.setVisibility(View.GONE);
        }
    }

    /**
     * This follows the same show-or-hide rule as the delivery price, using the order value.
     */
    private void showOrderValue() {
        LinearLayout row = findViewById(R.id.avTracking_lin_header_orderValue);
        TextView txt = findViewById(R.id.avTracking_txt_header_orderValue);
        if (!TextUtils.isEmpty(mOrder.getOrderValue())) {
            row.setVisibility(View.VISIBLE);
            txt.setText(MoneyHP.ui(mOrder.getOrderValue()));
        }else{
            row.setVisibility(View.GONE);
        }
    }

    /**
     * This applies only to "branch" orders. The row becomes visible before the name is known, and
     * the yala string is the fallback for a missing branch id, a missing or empty name, or a
     * failed read.
     */
    private void showBranchName() {
        if (TextUtils.isEmpty(mOrder.getOrderType()) || !mOrder.getOrderType().equals("branch")) {return;}
        LinearLayout linHeader = findViewById(R.id.avTracking_lin_header_branch);
        final TextView txtHeader = findViewById(R.id.avTracking_txt_header_branch);
        linHeader.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mOrder.getBranchId())) {
            // The name is read from Branch/<storeId>/<branchId>/name as one value and turned into
            // a string.
            Mtd.db().child("Branch").child(mOrder.getStoreId())
                    .child(mOrder.getBranchId()).child("name")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot ds) {
                            if (Mtd.isThisDsOk(ds)) {
                                String branch_name = ds.getValue().toString();
                                if (!TextUtils.isEmpty(branch_name)){
                                    txtHeader.setText((branch_name));
                                }else{
                                    txtHeader.setText(getString(R.string.yala));
                                }
                            }else{
                                txtHeader.setText(getString(R.string.yala));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Mtd.toast(R.string.error_while_handling_data, TrackingAV.this);
                            txtHeader.setText(getString(R.string.yala));
                        }
                    });
        }else {
            txtHeader.setText(getString(R.string.yala));
        }
    }

    /**
     * isCompleted blocks the map and refresh menu actions once this final state is shown. Its
     * button opens the home screen with "all" and closes this activity.
     */
    private void showCompleted() {
        isCompleted = true;
        mProgress.showError(R.drawable.completed_color_512,getString(R.string.this_order_completed),
                getString(R.string.do_you_want_more_details),getString(R.string.completed_orders),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AvLauncher.launchHomeAV("all",getApplicationContext(),true,null);
                        finish();
                    }
                });
    }

    /**
     * This sets the same isCompleted flag as showCompleted. Its button opens the home screen but
     * does not call finish here.
     */
    private void showCanceled() {
        isCompleted = true;
        mProgress.showError(null,getString(R.string.this_order_canceled),
                null,getString(R.string.the_home),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AvLauncher.launchHomeAV("all",TrackingAV.this,true,null);
                    }
                });
    }

    /**
     * The view is bound here instead of in initUI. showJobId later appends to its text, so it
     * relies on this having run first.
     */
    private void showDriverName(String name) {
        mTxtDriverName = findViewById(R.id.avTracking_txt_header_captain);
        if (!TextUtils.isEmpty(name)) {
            mTxtDriverName.setText(name);
        }
    }

    /**
     * The watched path is <mLocationTbl>/<driverId>/l, for example Car_Location/<driverId>/l for a
     * "small" driver. The reference is kept so that onPause and onResume can detach and reattach
     * the same listener.
     */
    private void track() {
        mDriverLocationRef = Mtd.db().child(mLocationTbl).child(mDriverId).child("l");
        mDriverLocationRef.addValueEventListener(mLocationEventListener);
    }

    /**
     * This fires on every change to the driver's location node. It either moves the driver marker,
     * or removes it and centres on the store when the node is empty.
     */
    ValueEventListener mLocationEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.e("MYLOG","directions 0");
            if (dataSnapshot != null && dataSnapshot.exists() && dataSnapshot.getValue() != null){
                    Log.e("MYLOG","directions 1");
                // reset
                mDriverAddressText = "";
                // The previous position is saved before clearing, so the marker can animate from
                // where it last was to the new point.
                LatLng previousLatLng = mDriverLatLng;
                mDriverLatLng = null;
                // Children "0" and "1" hold latitude and longitude. A missing child unboxes null
                // and throws, and the catch then returns with mDriverLatLng left null. The marker
                // stays where it was, and the driver menu item has nothing to centre on.
                double lat,lng; try{
                    lat = dataSnapshot.child("0").getValue(Double.class);
                    lng = dataSnapshot.child("1").getValue(Double.class); }catch (Exception e){return;}
                Log.e("MYLOG","directions 2");
                // -5555.555 marks an unknown coordinate
                if (lat == Cst.ERROR_DOUBLE_VALUE || lng == Cst.ERROR_DOUBLE_VALUE) {return;}
                mDriverLatLng = new LatLng(lat,lng);
                // The address text is computed before showDriverMarker, because the marker snippet
                // reads it when the marker is first created.
                mDriverAddressText = Mtd.getFullAddress(mDriverLatLng,TrackingAV.this);
                showDriverMarker(previousLatLng);
                return;

            }Log.e("MYLOG","directions 6");
            // With no location data the marker is removed and nulled. The next valid update then
            // creates a fresh marker instead of animating a removed one.
            if (mDriverMarker != null) {mDriverMarker.remove();mDriverMarker = null;}
            animateCamera(mStoreLatLng);
        }
        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };

    /**
     * This wires the header and footer actions. It is called from runOnline, so mMap and mOrder
     * are already set when the zoom and cancel handlers are attached.
     */
    private void listenUI() {
        mImgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {Mtd.refreshAV(TrackingAV.this);}
        });
        mImgLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {AvLauncher.launchTaskLevelAV(null, TrackingAV.this);}
        });
        mImgZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {mMap.animateCamera(CameraUpdateFactory.zoomIn());}
        });
        mImgZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { mMap.animateCamera(CameraUpdateFactory.zoomOut()); }
        });
        mTxtChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat needs a connection and both ids. Either check failing shows a toast and
                // does not open the chat.
                if (!Mtd.isConnected(TrackingAV.this)) {
                    Mtd.toast(R.string.check_your_internet_connection,TrackingAV.this);
                    return;
                }
                if (TextUtils.isEmpty(mOrderId) || TextUtils.isEmpty(mDriverId)) {
                    Mtd.toast(R.string.missid_info,TrackingAV.this);
                    return;
                }
                Mtd.launchChatAV(mOrderId,mDriverId,TrackingAV.this);
            }
        });
        // Cancelling is offered only while the status is "0" and the order has no task. The
        // confirm dialog then calls the cancel API with the order id, which LoadData set through
        // setOrderId.
        if (!TextUtils.isEmpty(mOrder.getStatus()) && mOrder.getStatus().equals("0")
                && TextUtils.isEmpty(mOrder.getTask())) {
            mTxtCancelOrder = findViewById(R.id.avTracking_txt_footer_cancel);
            mTxtCancelOrder.setVisibility(View.VISIBLE);
            mTxtCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogConfirm.newInstance(getString(R.string.cancel_order)
                                    ,mOrder.getNumericOrderId(),
                                    getString(R.string.cancel_order),
                                    getString(R.string.back),TrackingAV.this)
                            .show(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Mtd.dismissAlert();
                                    Mtd.showLoading(TrackingAV.this);
                                    APIs.apiCancelOrder(mOrder.getOrderId(), new APIs.ApiListener() {
                                        @Override
                                        public void onSuccess(String data) {
                                            // After a successful cancel the content is replaced by
                                            // a canceled state whose button goes home. isCompleted
                                            // is not set on this path.
                                            Mtd.dismissLoading();
                                            mProgress.showError(R.drawable.alert_color_512px,
                                                    getString(R.string.this_order_canceled),
                                                    null,
                                                    getString(R.string.home),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            AvLauncher.launchHomeAV("all",TrackingAV.this,true,null);
                                                        }
                                                    });
                                        }
                                        @Override
                                        public void onFailure(String error_msg) {
                                            Mtd.dismissLoading();
                                            Mtd.toast(error_msg,TrackingAV.this);
                                        }
                                    });
                                }
                            });
                }
            });
        }
        // The call button does nothing until a driver phone has been stored by LoadData.
        mTxtCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mDriverPhone)){return;}
                call();
            }
        });
    }

    /**
     * On the first fix the marker is created and the start point is set to the current point, so
     * the first animation goes from a point to itself. Later fixes animate from the previous point
     * to the new one. The snippet is built only when the marker is created, so its address
     * reflects the first fix.
     */
    private void showDriverMarker(LatLng startLatLng) {
        if(mDriverLatLng == null){return;}
        if (mDriverMarker == null) {
            startLatLng = mDriverLatLng;
            MarkerOptions options = new MarkerOptions().position(mDriverLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(mDriverIconId));
            // For example, the snippet reads "<name>\n<phone label> : <phone>", with "\n<location
            // label> : <address>" appended only when an address was found.
            String snippet = mDriver.getName() + "\n" + getString(R.string.phone) + " : " + mDriver.getPhone();
            if (!TextUtils.isEmpty(mDriverAddressText)) {
                snippet += "\n" + getString(R.string.location) + " : " + mDriverAddressText;
            }
            options.snippet(snippet);
            mDriverMarker = mMap.addMarker(options);
        }
        CarMoveAnim.startcarAnimation(mDriverMarker, mMap,
                startLatLng, mDriverLatLng, 0, null);
    }

    /**
     * This is reached through initMap after LoadData has filled the order, driver and location
     * node. The camera starts at the fixed Cst.AMMAN_LATLNG point. The custom info window adapter
     * is set before any marker is added, so every snippet is shown through it.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if(mMap == null){return;}
        mMap.moveCamera(CameraUpdateFactory.newLatLng(Cst.AMMAN_LATLNG));
        mMap.setInfoWindowAdapter(new MapInfoWindowAP(this));
        handleMap();
        runOnline();
        showDriverJobId();
        showRestaurantBranches();
        checkTaskDetails();
        handleHeaderUi();
        handleAddOrder();
    }

    /**
     * Adding an order is offered only for status "0" with a driver and no task, which nearly
     * matches the cancel button rule. The click rechecks mOrder because it could have been reset
     * by a later load.
     */
    private void handleAddOrder() {
        if (!TextUtils.isEmpty(mOrder.getTask()) || TextUtils.isEmpty(mOrder.getDriverId())
        || !mOrder.getStatus().equals("0")) {return;}
        mTxtAddOrder = findViewById(R.id.avTracking_txt_add);
        mTxtAddOrder.setVisibility(View.VISIBLE);
        mTxtAddOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder == null) {return;}
                DialogAddOrder.show(mOrder,TrackingAV.this);
            }
        });
    }

    /**
     * The app text switches to the offerat string whenever the order has a task.
     */
    private void handleHeaderUi() {
        if (!TextUtils.isEmpty(mOrder.getTask())) {
            mTxtFooterApp.setText(R.string.offerat);
        }else{
            mTxtFooterApp.setText(R.string.top_delivery);
        }
    }

    /**
     * Task details appear only for orders with a task, and the click opens the offerat details
     * screen with that task value.
     */
    private void checkTaskDetails() {
        if (!TextUtils.isEmpty(mOrder.getTask())) {
            mTxtFooterTaskDetails.setVisibility(View.VISIBLE);
            mTxtFooterTaskDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AvLauncher.launchOfferatOrderDetailsAV(mOrder.getTask(), TrackingAV.this);
                }
            });
        }
    }

    /**
     * This is a single read of all branches of the order's store. Each valid child gets a store
     * marker and a numbered snippet, and the branches are also collected into a list.
     */
    private void showRestaurantBranches() {
        Mtd.db().child("Branch").child(mOrder.getStoreId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot ds) {
                        if (Mtd.isThisDsOk(ds)) {
                            List<Branch> list = new ArrayList<>();
                            int i = 1;
                            for (DataSnapshot item : ds.getChildren()) {
                                Branch branch = item.getValue(Branch.class);
                                String key = item.getKey();
                                // The counter advances for skipped children too, so numbers follow
                                // each branch's place among the children. If the first child is
                                // invalid, the second is labelled "branch 2".
                                if (!Mtd.isThisBranchOk(branch) || TextUtils.isEmpty(key)) {i++;continue;}
                                branch.setId(item.getKey());
                                list.add(branch);
                                // draw
                                MarkerOptions options = new MarkerOptions().position(Mtd.cmToLatLng(branch.getLatLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.store_marker_color_50px));

                                // The snippet is the branch label, with the name added when
                                // present, then a line with the stored address. When no address is
                                // stored, the Mtd.getFullAddress text for the branch point is
                                // used.
                                String snippet = Mtd.initString();
                                if (!TextUtils.isEmpty(branch.getName())) {
                                    snippet += getString(R.string.branch) + " " + i + " - " + branch.getName();
                                }else{
                                    snippet += getString(R.string.branch) + " " + i;
                                }
                                if (!TextUtils.isEmpty(branch.getAddress())) {
                                    snippet += "\n" + branch.getAddress();
                                }else{
                                    snippet += "\n" + Mtd.getFullAddress(Mtd.cmToLatLng(branch.getLatLng()), TrackingAV.this);
                                }
                                options.snippet(snippet);
                                mMap.addMarker(options);
                                i++;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Mtd.toast(R.string.onFailure, TrackingAV.this);
                    }
                });
    }

    /**
     * This reads the driver's jobId once and appends it to the driver name. The star symbol is
     * used when the value is missing or empty.
     */
    private void showDriverJobId() {
        Mtd.db().child("Captain").child(mOrder.getDriverId())
                .child("jobId")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot ds) {
                        if (Mtd.isThisDsOk(ds)) {
                            String jobId = ds.getValue().toString();
                            if (!TextUtils.isEmpty(jobId)) {
                                showJobId(jobId);
                            }else{
                                showJobId(getString(R.string.star_symbol));
                            }
                        }else{
                            showJobId(getString(R.string.star_symbol));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Mtd.toast(R.string.error_while_handling_data, TrackingAV.this);
                    }
                });
    }

    /**
     * For example, a driver name of "X" and a jobId of "17" become "X ( 17 )". Calling this twice
     * would append twice.
     */
    @SuppressLint("SetTextI18n")
    private void showJobId(String jobId) {
        mTxtDriverName.setText(mTxtDriverName.getText().toString().trim() + " ( " + jobId + " )");
    }

    /**
     * The built-in location button, zoom controls and toolbar are turned off because the layout
     * supplies its own zoom and centring actions.
     */
    @SuppressLint("MissingPermission")
    private void handleMap() {
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * This binds the views used during loading. It runs before LoadData, so the status text set in
     * onSuccess has views to write to.
     */
    private void initUI() {
        mTxtPicked = findViewById(R.id.avTracking_txt_picked);
        mTxtDistance = findViewById(R.id.avTracking_txt_remainingDistance);
        mTxtDuration = findViewById(R.id.avTracking_txt_remainingDuration);
        mImgRefresh = findViewById(R.id.avTracking_img_refresh);
        mImgLevel = findViewById(R.id.avTracking_img_orderLevel);
        mTxtFooterApp = findViewById(R.id.avTracking_txt_header_app);
        mTxtFooterTaskDetails = findViewById(R.id.avTracking_txt_footer_taskDetails);
        mImgZoomIn = findViewById(R.id.avTracking_img_zoomIn);
        mImgZoomOut = findViewById(R.id.avTracking_img_zoomOut);
        mTxtBuyerRegion = findViewById(R.id.avTracking_txt_header_buyerRegion);
        mTxtChat = findViewById(R.id.avTracking_txt_footer_chat);
        mTxtCall = findViewById(R.id.avTracking_txt_footer_callCaptain);
    }

    /**
     * "branch" orders hide the buyer item, and "online" orders relabel it and the call item for an
     * office. A "big" driver gets a bike icon. Any exception while adjusting items is printed, and
     * the inflated menu is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tracking, menu);
        try {
            MenuItem buyerItem = menu.findItem(R.id.trackingMenu_buyer);
            if (mOrder.getOrderType().equals("branch")) {
                buyerItem.setVisible(false);
            }else if(mOrder.getOrderType().equals("online")){
                buyerItem.setIcon(R.drawable.office_white_50px);
                buyerItem.setTitle(R.string.office_address);
                menu.findItem(R.id.trackingMenu_call).setTitle(R.string.call_office);
            }
            if (mDriver != null && !TextUtils.isEmpty(mDriver.getDriverType())
                    && mDriver.getDriverType().equals("big")) {
                menu.findItem(R.id.trackingMenu_driver).setIcon(R.drawable.ic_directions_bike_white_24dp);
            }
        }catch (Exception e){e.printStackTrace();}
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home item returns at once. The up and shipping items open the task level screen, but
     * shipping does so only when connected. Refresh and the centring items are ignored once
     * isCompleted is set, and a centring item without a known point does nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.trackingMenu_home) {AvLauncher.launchHomeAV("all", this, true, null); return true;}
        if (android.R.id.home == id) {AvLauncher.launchTaskLevelAV(null, this);}
        else if (id == R.id.trackingMenu_shipping) {
            if (!Mtd.isConnected(this)) {Mtd.toast(R.string.check_your_internet_connection,this);return false;}
            AvLauncher.launchTaskLevelAV(null, this);
        }
        if (!isCompleted) {
        if (id == R.id.trackingMenu_refresh) {
            if (!Mtd.isConnected(this)) {Mtd.toast(R.string.check_your_internet_connection,this);return false;}
            Mtd.refreshAV(this);
        }
        else if (id == R.id.trackingMenu_store) {
            if (mStoreLatLng != null) {animateCamera(mStoreLatLng);}
        }
        else if (id == R.id.trackingMenu_driver) {
            if (mDriverLatLng != null) {animateCamera(mDriverLatLng);}
        }
        else if (id == R.id.trackingMenu_buyer) {
            if (mBuyerLatLng != null) {animateCamera(mBuyerLatLng);}
        }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchListener(Bundle data) {

    }

    /**
     * This does not call super, so back opens the home screen with "all" rather than just closing
     * this one.
     */
    @Override
    public void onBackPressed() {
        AvLauncher.launchHomeAV("all", this, true, null);
    }

    /**
     * Without the CALL_PHONE permission this asks for it with request code 464.
     * onRequestPermissionsResult then retries the call after a grant.
     */
    private void call() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mDriverPhone)));
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, Cst.CALL_REQUEST_CODE);
        }
    }

    /**
     * Only results for request code 464 are handled. An empty or denied result shows the
     * no-permissions toast instead of placing the call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == Cst.CALL_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){call();}
            else{Mtd.toast(R.string.no_permissions_granted,this);}
        }
    }

    /**
     * Every centring action uses the same fixed zoom of 18.
     */
    private void animateCamera(LatLng latlng) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, Cst.ZOOM_LOCATION));
    }

    /**
     * "online" orders are marked as the office and every other type as the buyer. The marker is
     * added only when a buyer point exists, so "branch" orders get none.
     */
    private void showBuyerMarker() {
        if (TextUtils.isEmpty(mOrder.getOrderType())) {return;}
        int icon;
        String name;
        if (mOrder.getOrderType().equals("online")) {
            name = getString(R.string.the_office);
            icon = R.drawable.office_marker_color_50px;
        }else{
            name = getString(R.string.the_buyer);
            icon = R.drawable.buyer_color_50px;
        }
        if (mBuyerLatLng != null && !TextUtils.isEmpty(name)) {
            MarkerOptions options = new MarkerOptions().position(mBuyerLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(icon));
            String snippet = Mtd.initString() + name;
            if (!TextUtils.isEmpty(mBuyerAddress)) {
                snippet+="\n"+ mBuyerAddress;
            }
            options.snippet(snippet);
            mMap.addMarker(options);
        }
    }

    /**
     * This mirrors onResume: each receiver is unregistered if present and then nulled. The
     * location listener is detached, so the map does not update while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mCompletedReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCompletedReceiver);
        }
        mCompletedReceiver = null;
        if (mPickedReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPickedReceiver);
        }
        mPickedReceiver = null;
        if (mConvertReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConvertReceiver);
        }
        mConvertReceiver = null;
        if (mCancelReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelReceiver);
        }
        mCancelReceiver = null;
        pauseLocationListener();
    }

    /**
     * The four receivers listen for "shipment_picked", "completed", "convert_order" and
     * "canceled". The location listener is reattached only if track has already created the
     * reference, so the first resume before loading attaches nothing. A signed-out user is sent to
     * login before the version and sign-out checks run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPickedReceiver = new PickedBroadcastReceiver();
        IntentFilter pickedFilter = new IntentFilter("shipment_picked");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPickedReceiver,pickedFilter);
        mCompletedReceiver = new CompletedBroadcastReceiver();
        IntentFilter completedFilter = new IntentFilter("completed");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCompletedReceiver,completedFilter);
        mConvertReceiver = new ConvertBroadcastReceiver();
        IntentFilter convertFilter = new IntentFilter("convert_order");
        LocalBroadcastManager.getInstance(this).registerReceiver(mConvertReceiver,convertFilter);

        // cancel receiver
        mCancelReceiver = new CancelBroadcastReceiver();
        IntentFilter cancelFilter = new IntentFilter("canceled");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCancelReceiver,cancelFilter);
        resumeLocationListener();
        if (!Auth.isSignedIn()) {AvLauncher.launchLoginAV(TrackingAV.this);return;}
        AppVersionHelper.checkVersion(this);
        new SignOut(this, false).query();
    }

    /**
     * Removing the listener keeps the reference, so resumeLocationListener can attach the same
     * listener again later.
     */
    private void pauseLocationListener() {
        if (mDriverLocationRef != null && mLocationEventListener != null){mDriverLocationRef.removeEventListener(mLocationEventListener);}
    }

    private void resumeLocationListener() {
        if (mDriverLocationRef != null && mLocationEventListener != null){mDriverLocationRef.addValueEventListener(mLocationEventListener);}
    }

    /**
     * Each of these receivers reacts to its broadcast in the same way, by refreshing the activity
     * through Mtd.refreshAV, which reloads the order state from scratch.
     */
    public class PickedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Mtd.refreshAV(TrackingAV.this);
        }
    }
    public class CompletedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) { Mtd.refreshAV(TrackingAV.this); }
    }
    public class ConvertBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) { Mtd.refreshAV(TrackingAV.this); }
    }

    public class CancelBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) { Mtd.refreshAV(TrackingAV.this); }
    }
}
