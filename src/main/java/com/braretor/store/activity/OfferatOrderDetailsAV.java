/*
 * Shows one order to store staff, loaded from the database by the id passed in the launch intent,
 * and plays a looping alert for orders that still need a prepare time or were canceled recently.
 * onCreate wakes the screen over the lock screen and checks the extras and sign-in. It then goes
 * through checkInternet to runOnline, which binds the views, attaches the click handlers and
 * starts the load. The load callback fills the text through showInfo and only afterwards starts
 * the map, so onMapReady can read the same mTask. mTask, mDriverPhone, mRing and mIsBackable are
 * shared state that callbacks set, and a local "refresh_orders" broadcast, registered only between
 * resume and pause, rebuilds the whole screen.
 */
package com.braretor.store.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.braretor.store.R;
import com.braretor.store.fbmodel.CartItem;
import com.braretor.store.fbmodel.CartOption;
import com.braretor.store.fbmodel.CmLatLng;
import com.braretor.store.fbmodel.OfferatOrder;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.Callback;
import com.braretor.store.posprinter.PosPrinterHP;
import com.braretor.store.utils.AppVersionHelper;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.CartOptionSorter;
import com.braretor.store.utils.DialogPrepareOfOrder;
import com.braretor.store.utils.MoneyHP;
import com.braretor.store.utils.OfferatOrderSummaryHP;
import com.braretor.store.utils.SignOut;
import com.braretor.store.utils.TimeHP;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Activity that is also the map callback: getMapAsync(this) in initMap hands the map back to
 * onMapReady on this instance.
 */
public class OfferatOrderDetailsAV extends AppCompatActivity implements OnMapReadyCallback {
    private FragmentActivity mActivity;
    private MediaPlayer mRing;
    private PowerManager.WakeLock mWakeLock;

    private ProgressFrameLayout mRoot;
    /**
     * Null from the start of each load until the database callback delivers the order; showInfo
     * and onMapReady rely on it being set.
     */
    private OfferatOrder mTask = null;
    /**
     * Cleared by showInfo when a placed order still has no prepare duration, which makes
     * onBackPressed ignore the back key.
     */
    private boolean mIsBackable = true;
    private RelativeLayout mRingRoot;
    private SupportMapFragment mFrgMap;
    private GoogleMap mMap;
    private TextView mTxtStatus;
    private TextView mTxtLevelPlaced;
    private TextView mTxtLevelPreparing;
    private TextView mTxtLevelDelivering;
    private TextView mTxtOrderId;
    private TextView mTxtDatePlaced;
    private TextView mOrderItems;
    private LinearLayout mLinStatus;
    private LinearLayout mLinDriver;


    private ImageView mImgBack;
    private ImageView mImgCallDriver;
    private TextView mTxtPrepareOrder;
    /**
     * Non-null only between observableOrderState in onResume and the unregister in onPause.
     */
    private RefreshOrdersBR mRefreshOrdersBR;
    /**
     * Filled by the driver lookup in handleCallDriver and read by callDriver when the call icon is
     * tapped.
     */
    private String mDriverPhone;
    private String mOfOrderId;
    private String mOfOrderNumId;
    private boolean mRingThatNew;
    private boolean mRingThatCanceled;

    private TextView mTxtDriverName;
    private TextView mOrderNote;
    private TextView mTxtDelvieryAddress;
    private TextView mTxtDelvieryPhone;
    private TextView mTxtDeliveryName;
    private CardView mCrdPrint;
    private TextView mRingSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wake the device and show the screen over the lock screen
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock turns the screen on when acquired, so an order alert brings a sleeping
        // device to the foreground.
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TopDeliveryDriver:tag");
        // The wake lock is acquired with a 10-minute timeout and released in onDestroy, so it
        // lapses on its own after 600,000 ms at the latest.
        wakeLock.acquire(10 * 60 * 1000L);
        mWakeLock = wakeLock;
        // These window flags are set before setContentView and work on older API levels; the
        // setShowWhenLocked and setTurnScreenOn calls below cover API 27 and later.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.av_offerat_order_details);

        mActivity = OfferatOrderDetailsAV.this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                // On API 26 and later the keyguard dismissal is requested explicitly; a null
                // callback means the result is not observed.
                keyguardManager.requestDismissKeyguard(this, null);
            }
        }

        if (getIntent() == null) {
            finish();
            return;
        }

        // The order id is the only required extra: an empty or missing value shows a toast and
        // closes the screen before any network work.
        mOfOrderId = getIntent().getStringExtra("offeratOrderID");

        mOfOrderNumId = getIntent().getStringExtra("order_nom");

        mRingThatNew = getIntent().getBooleanExtra(Cst.ring_that_new_LBL, false);
        mRingThatCanceled = getIntent().getBooleanExtra(Cst.ring_that_canceled_LBL, false);
        if (TextUtils.isEmpty(mOfOrderId)) {
            Mtd.toast(R.string.missid_info, this);
            finish();
            return;
        }

        // When signed out, the login screen is launched and nothing on this screen is loaded.
        if (!Auth.isSignedIn()) {
            AvLauncher.launchLoginAV(getApplicationContext());
            return;
        }

        checkInternet();
    }

    /**
     * Looked up again on each retry; while offline the error view's retry button calls this method
     * again until a connection exists.
     */
    private void checkInternet() {
        mRoot = findViewById(R.id.avTrackOrder_pFrm_root);
        if (!Mtd.isConnected(this)) {
            mRoot.showError(R.drawable.no_wifi_color_512px, getString(R.string.no_connection_to_internet), getString(R.string.check_your_internet_connection), getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkInternet();
                }
            });
            return;
        }

        runOnline();
    }

    /**
     * The order matters: the views must be bound and the listeners attached before loadTask, whose
     * callback writes into those views through showInfo.
     */
    private void runOnline() {
        mRoot.showLoading();
        initUI();
        listenUI();
        loadTask();
    }

    /**
     * Resets mTask and asks for a single order by id; the listener receives a list and only its
     * first element is used.
     */
    private void loadTask() {
        mTask = null;
        OfferatOrder.Database.getSingle(mOfOrderId, new OfferatOrder.Listener() {
            @Override
            public void onListen(List<OfferatOrder> list) {
                // An empty result means no order exists for the id, so the screen shows the empty
                // state and the map is never initialized.
                if (list.isEmpty()) {
                    Mtd.toast(R.string.missid_info, getApplicationContext());
                    mRoot.showEmpty(R.drawable.alert_color_512px, getString(R.string.missid_info), null);
                    return;
                }

                mTask = list.get(0);
                showInfo();

                // The map is requested only after mTask is set, because onMapReady reads its
                // delivery and restaurant coordinates.
                initMap();
            }
        });
    }

    private void initMap() {
        mFrgMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.avTrackOrder_fragment_map);
        mFrgMap.getMapAsync(this);
    }

    /**
     * Picks the most specific non-empty price field; each later check overrides the earlier ones,
     * so the priority is totalWithDiscount, then totalPrice, then total, then price. For example,
     * price "5" with totalPrice "10" and no discount yields "10"; if all four are empty the result
     * is "0.0".
     */
    private String getItemPrice(CartItem item) {
        String price = "0.0";
        if (!TextUtils.isEmpty(item.price)) {
            price = item.price;
        }

        if (!TextUtils.isEmpty(item.total)) {
            price = item.total;
        }

        if (!TextUtils.isEmpty(item.totalPrice)) {
            price = item.totalPrice;
        }

        if (!TextUtils.isEmpty(item.totalWithDiscount)) {
            price = item.totalWithDiscount;
        }

        return price;
    }

    /**
     * Fills the customer block, then builds one multi-line text of all items, then sets the status
     * levels, order number, date, money summary and driver row. Last, it decides whether to start
     * the new-order or cancel alert.
     */
    private void showInfo() {
        mRoot.showContent();
        mTxtDelvieryPhone.setText(mTask.getCustomerPhone());
        mTxtDeliveryName.setText(mTask.getCustomerName());
        if (mTask.getDeliveryAddress() != null) {
            // The typed address wins; the automatic address is the fallback when the typed one is
            // empty.
            mTxtDelvieryAddress.setText(!TextUtils.isEmpty(mTask.getDeliveryAddress().getAddress()) ? mTask.getDeliveryAddress().getAddress() : mTask.getDeliveryAddress().getAutoAddress());
        }

        StringBuilder orderDetails = new StringBuilder();
        List<CartItem> items = mTask.getItems();
        // With no items the method returns here, so the levels, order number, summary, driver
        // lookup and ringing below are all skipped.
        if (items.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            CartItem item = items.get(i);

            if (!TextUtils.isEmpty(item.getName())) {
                // Each item becomes a block of "label :value" lines; name and description lines
                // appear only when non-empty.
                orderDetails.append(getString(R.string.order_details_item_title) + " :").append(item.getName()).append("\n");
            }

            if (!TextUtils.isEmpty(item.getDesc())) {
                orderDetails.append(getString(R.string.desc) + " :").append(item.getDesc()).append("\n");
            }

            // Sorts the item's own option list in place by title, so later reads of the same list
            // see the sorted order.
            Collections.sort(item.getOptions(), new CartOptionSorter.CartOptionTitleComparator());
            for (int optionIndex = 0; optionIndex < item.getOptions().size(); optionIndex++) {
                CartOption option = item.getOptions().get(optionIndex);
                String text = "";
                // The "Options :" header is written once, before the first option, so an item with
                // no options gets no header.
                if (optionIndex == 0) {
                    orderDetails.append(getString(R.string.options)+" :").append("\n");
                }
                if (!TextUtils.isEmpty(option.getTitle()) && !option.getTitle().isBlank()) {
                    text = option.getTitle();
                    orderDetails.append(text).append("\n");
                }
                if (!TextUtils.isEmpty(option.getName()) && !option.getName().isBlank()) {
                    text = option.getName();
                    // A price suffix is added only for a non-blank price other than "0" and "0.0".
                    // For example, name "Large" with price "1.5" becomes "Large (1.5 " followed by
                    // the currency string and ")".
                    if (!TextUtils.isEmpty(option.getPrice()) && !option.getPrice().isBlank() && !option.getPrice().equals("0") && !option.getPrice().equals("0.0")) {
                        text = text + " (" + option.getPrice() + " " + getString(R.string.jod) + ")";
                    }
                    orderDetails.append(text).append("\n");
                }
            }

            // Quantity is omitted when empty or exactly "0"; the price line is always written,
            // using getItemPrice.
            if (!TextUtils.isEmpty(item.getAmount()) && !TextUtils.equals(item.getAmount(), "0")) {
                orderDetails.append(getString(R.string.order_details_quantity_title)+" :").append(item.getAmount()).append("\n");
            }

            orderDetails.append(getString(R.string.price) + " :").append(getItemPrice(item)).append("\n");

            if (!TextUtils.isEmpty(item.getNote()) && !item.getNote().isBlank()) {
                orderDetails.append(getString(R.string.note) + " :").append(item.getNote()).append("\n");
            }

            // A star separator goes between item blocks but not after the last one.
            if (i != items.size() - 1) {
                orderDetails.append("********************\n");
            }
        }

        mOrderItems.setText(orderDetails.toString());

        handleLevel();
        mTxtOrderId.setText(mTask.getNumId());
        if (mTask.getDatePlaced() != null) {
            mTxtDatePlaced.setText(TimeHP.fullDateFromMillis(mTask.getDatePlaced().getTime()));
        }

        // The summary helper gets the money strings after MoneyHP.strToStr conversion, plus the
        // raw tax, discount and commission values and this activity, and works from those
        // arguments.
        new OfferatOrderSummaryHP(
                MoneyHP.strToStr(mTask.getOrderSum()),
                MoneyHP.strToStr(mTask.getDeliveryFee()),
                MoneyHP.strToStr(mTask.getSubTotal()),
                mTask.getAppliedOffers(),
                MoneyHP.strToStr(mTask.getTotal()),
                mTask.getItems(), MoneyHP.strToStr(mTask.getRestaurantPayment()),
                MoneyHP.strToStr(mTask.getDriverPayment()),
                mTask.getOrderSumBeforeDiscount(),
                mTask.taxPercent,
                mTask.taxAmount,
                mTask.getOfferatHasTakenCommission(),
                mTask.getOfferatCommission(),
                this
        );

        handleCallDriver();

        // Prepare Order
        if (mTask.getStatus().equals("placed") && TextUtils.isEmpty(mTask.getPrepareDuration())) {
            mTxtPrepareOrder.setVisibility(View.VISIBLE);
            mTxtPrepareOrder.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_out));
            startRing(R.raw.incoming_task);
            mIsBackable = false;
        } else if (mTask.getStatus().equals("canceled") && mTask.getDatePlaced() != null && (System.currentTimeMillis() - (mTask.getDatePlaced()).getTime()) < 1000 * 60 * 30) {
            mTxtStatus.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_out));
            startRing(R.raw.order_canceled_sound);
        }
    }

    /**
     * Runs only for orders in "delivering" with a driver id. The driver's phone is read once from
     * Captain/<driverId>/phone, and only a non-empty phone shows the driver row, wires the call
     * icon and starts a second, one-shot read of the driver's name.
     */
    private void handleCallDriver() {
        if (mTask.getStatus().equals("delivering") && !TextUtils.isEmpty(mTask.getDriverId())) {
            mDriverPhone = Mtd.initString();
            Mtd.db().child("Captain").child(mTask.getDriverId()).child("phone").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (Mtd.isThisDsOk(snapshot)) {
                        // The phone is trimmed before the empty check, so a value of only spaces
                        // keeps the driver row hidden.
                        mDriverPhone = snapshot.getValue().toString().trim();
                        if (!TextUtils.isEmpty(mDriverPhone)) {
                            mLinDriver.setVisibility(View.VISIBLE);
                            mImgCallDriver.setVisibility(View.VISIBLE);

                            mImgCallDriver.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callDriver();
                                }
                            });
                            Mtd.db().child("Captain").child(mTask.getDriverId()).child("name").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DataSnapshot> task) {
                                    // The name is set only when the read succeeds with a non-null
                                    // value; otherwise the name view keeps its layout text.
                                    if (task.isSuccessful() && task.getResult().getValue() != null) {
                                        mTxtDriverName.setText(task.getResult().getValue().toString());
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
    }

    /**
     * Asks for CALL_PHONE through Dexter. Once granted, an ACTION_CALL intent dials mDriverPhone
     * directly, and a denial shows a toast.
     */
    private void callDriver() {
        if (TextUtils.isEmpty(mDriverPhone)) {
            Mtd.toast(R.string.missid_info, this);
            return;
        }

        Dexter.withContext(this).withPermission(Manifest.permission.CALL_PHONE).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                Intent sIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mDriverPhone));
                startActivity(sIntent);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Mtd.toast(R.string.no_permissions_granted, OfferatOrderDetailsAV.this);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

            }
        }).check();
    }

    /**
     * Maps the status string to lit steps. "placed" lights placed; "preparing" lights placed and
     * preparing; "delivering" lights all three steps; "received" also hides the step row and shows
     * the done text; "canceled" dims every step and shows red canceled text. Any other status
     * leaves the views unchanged.
     */
    private void handleLevel() {
        switch (mTask.getStatus()) {
            case "received":
                showLevel(true, true, true, true, true, false);
                break;
            case "preparing":
                showLevel(true, true, false, false, false, false);
                break;
            case "delivering":
                showLevel(true, true, true, true, false, false);
                break;
            case "placed":
                showLevel(true, false, false, false, false, false);
                break;
            case "canceled":
                showLevel(false, false, false, false, false, true);
                break;
        }
    }

    /**
     * Each step view is either lit in the accent color with the on background or dimmed in black
     * with the off background. onWay and delivering both drive the single delivering view, so
     * either one lights it.
     */
    private void showLevel(boolean placed, boolean preparing, boolean onWay, boolean delivering, boolean received, boolean canceled) {
        if (placed) {
            mTxtLevelPlaced.setTextColor(ContextCompat.getColor(this, R.color.offeratAccent));
            mTxtLevelPlaced.setBackgroundResource(R.drawable.order_status_on);
            Mtd.setTextViewDrawableColor(mTxtLevelPlaced, R.color.offeratAccent);
        } else {
            Mtd.setTextViewDrawableColor(mTxtLevelPlaced, R.color.black);
            mTxtLevelPlaced.setTextColor(ContextCompat.getColor(this, R.color.black));
            mTxtLevelPlaced.setBackgroundResource(R.drawable.order_status_off);
        }

        if (preparing) {
            mTxtLevelPreparing.setTextColor(ContextCompat.getColor(this, R.color.offeratAccent));
            mTxtLevelPreparing.setBackgroundResource(R.drawable.order_status_on);
            Mtd.setTextViewDrawableColor(mTxtLevelPreparing, R.color.offeratAccent);
        } else {
            Mtd.setTextViewDrawableColor(mTxtLevelPreparing, R.color.black);
            mTxtLevelPreparing.setTextColor(ContextCompat.getColor(this, R.color.black));
            mTxtLevelPreparing.setBackgroundResource(R.drawable.order_status_off);
        }

        if (onWay || delivering) {
            mTxtLevelDelivering.setTextColor(ContextCompat.getColor(this, R.color.offeratAccent));
            mTxtLevelDelivering.setBackgroundResource(R.drawable.order_status_on);
            Mtd.setTextViewDrawableColor(mTxtLevelDelivering, R.color.offeratAccent);
        } else {
            Mtd.setTextViewDrawableColor(mTxtLevelDelivering, R.color.black);
            mTxtLevelDelivering.setTextColor(ContextCompat.getColor(this, R.color.black));
            mTxtLevelDelivering.setBackgroundResource(R.drawable.order_status_off);
        }

        // received and canceled only add changes; neither branch resets the other, so a rebuilt
        // screen relies on recreate for a fresh layout.
        if (received) {
            mLinStatus.setVisibility(View.GONE);
            mTxtStatus.setText(R.string.received_done);
        }

        if (canceled) {
            mLinStatus.setVisibility(View.GONE);
            mTxtStatus.setTextColor(ContextCompat.getColor(this, R.color.red));
            mTxtStatus.setText(R.string.canceled);
        }
    }

    private void initUI() {
        mTxtPrepareOrder = findViewById(R.id.avTrackOrder_txt_prepareOrder);
        mRingRoot = findViewById(R.id.avTrackOrder_ringView_rltv_root);
        mCrdPrint = findViewById(R.id.avTrackOrder_crd_print);
        mTxtDelvieryAddress = findViewById(R.id.avTrackOrder_txt_address);
        mTxtDelvieryPhone = findViewById(R.id.avTrackOrder_txt_phone);
        mTxtDeliveryName = findViewById(R.id.avTrackOrder_txt_name);
        mLinStatus = findViewById(R.id.avTrackOrder_lin_status);
        mImgBack = findViewById(R.id.avTrackOrder_img_back);
        mLinDriver = findViewById(R.id.avTrackOrder_lin_driver);
        mImgCallDriver = findViewById(R.id.avTrackOrder_img_callDriver);
        mTxtStatus = findViewById(R.id.avTrackOrder_txt_status);
        mTxtLevelPlaced = findViewById(R.id.avTrackOrder_txt_levelPlaced);
        mTxtLevelPreparing = findViewById(R.id.avTrackOrder_txt_levelPreparing);
        mTxtLevelDelivering = findViewById(R.id.avTrackOrder_txt_levelDelivering);
        mTxtOrderId = findViewById(R.id.avTrackOrder_txt_orderId);
        mTxtDatePlaced = findViewById(R.id.avTrackOrder_txt_datePlaced);
        mTxtDriverName = findViewById(R.id.avTrackOrder_txt_driverName);
        mOrderItems = findViewById(R.id.order_items);
        mOrderNote = findViewById(R.id.order_note);
    }

    private void listenUI() {
        mCrdPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing, copying the order number and the prepare dialog all read mTask when
                // tapped.
                PosPrinterHP.printCreateOfferatOrder(mTask.getId(), mActivity);
            }
        });

        mTxtOrderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mtd.copyText(mTask.getNumId(), getApplicationContext());
            }
        });

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the toolbar always goes to the home screen, even when the hardware back
                // key is blocked.
                AvLauncher.launchHomeAV("all", OfferatOrderDetailsAV.this, true, null);
            }
        });

        mTxtPrepareOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the prepare dialog for this order id; on success the activity is
                // recreated, so the order is reloaded and showInfo runs again with the updated
                // status and prepare duration.
                new DialogPrepareOfOrder(OfferatOrderDetailsAV.this, mTask.getId(), new Callback() {
                    @Override
                    public void onSuccess(Map<String, Object> o) {
                        recreate();
                    }

                    @Override
                    public void onFailure(String message) {
                        Mtd.toast(message, mActivity);
                    }

                    @Override
                    public void onEmpty() {
                        Mtd.toast(R.string.missid_info, mActivity);
                    }

                    @Override
                    public void onMessage(String message) {
                        Mtd.toast(message, mActivity);
                    }
                }).run();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Auth.isSignedIn()) {
            AvLauncher.launchLoginAV(getApplicationContext());
            return;
        }

        // The version check and sign-out query run on every resume, including the first one right
        // after onCreate.
        AppVersionHelper.checkVersion(this);

        new SignOut(OfferatOrderDetailsAV.this, false).query();

        // A new receiver is registered on every resume; onPause unregisters it.
        observableOrderState();
    }

    /**
     * Shows a fixed, non-interactive map: all gestures and buttons are off. A red marker marks the
     * customer and a blue one the restaurant when each coordinate exists.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }

        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setAllGesturesEnabled(false);

        try {
            if (mTask.getDeliveryAddress() != null && mTask.getDeliveryAddress().getLatLng() != null) {
                CmLatLng deliveryLatLng = mTask.getDeliveryAddress().getLatLng();
                mMap.addMarker(new MarkerOptions().position(Mtd.cmToLatLng(deliveryLatLng)).title(getString(R.string.customer_location)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            }

            if (mTask.getRestaurantLatLng() != null) {
                mMap.addMarker(new MarkerOptions().position(Mtd.cmToLatLng(mTask.getRestaurantLatLng())).title(getString(R.string.restaurant_location)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            }

            // The camera is fitted to a bounds built from both the delivery and restaurant points,
            // with 130 pixels of padding; any exception raised in this block is caught and
            // ignored.
            CmLatLng deliveryLatLng = mTask.getDeliveryAddress().getLatLng();
            LatLngBounds bounds = new LatLngBounds.Builder().include(Mtd.cmToLatLng(deliveryLatLng)).include(Mtd.cmToLatLng(mTask.getRestaurantLatLng())).build();
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 130));
        } catch (Exception e) {
        }
    }

    /**
     * Back is held while the order waits to be prepared; otherwise the screen closes to home.
     */
    @Override
    public void onBackPressed() {
        // While mIsBackable is false the back key does nothing, so staff must set a prepare time
        // or use the toolbar back icon.
        if (!mIsBackable) return;
        super.onBackPressed();
        if (mIsBackable) {
            AvLauncher.launchHomeAV("all", this, true, null);
        }
    }

    /**
     * Releases the player and clears the reference, so repeated calls from onPause, onStop and
     * onDestroy are harmless.
     */
    private void stopRing() {
        if (mRing != null) {
            mRing.release();
        }

        mRing = null;
    }

    /**
     * Stops any current sound first, so only one player exists at a time; the new one loops until
     * stopRing is called.
     */
    private void startRing(int id) {
        stopRing();

        mRing = MediaPlayer.create(this, id);
        mRing.setLooping(true);
        mRing.start();
    }

    /**
     * Releases the wake lock only if it is still held, because its timeout may already have
     * released it.
     */
    @Override
    protected void onDestroy() {
        stopRing();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        stopRing();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pausing silences the alert and unregisters the receiver; clearing the field lets the
        // next onResume register a fresh one.
        stopRing();
        if (mRefreshOrdersBR != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshOrdersBR);
        }
        mRefreshOrdersBR = null;
        super.onPause();
    }

    private void observableOrderState() {
        mRefreshOrdersBR = new RefreshOrdersBR();
        // Listens only on the app-local broadcast manager for the "refresh_orders" action.
        IntentFilter intentFilter = new IntentFilter("refresh_orders");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshOrdersBR, intentFilter);
    }

    /**
     * Any matching broadcast recreates the activity, which reloads the order from the database and
     * runs the alert checks again.
     */
    public class RefreshOrdersBR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    }
}
