/*
 * Shows the signed-in store's orders at the "shipping" level in two tabs: one for orders flagged
 * offerat, one for orders with no task. The orders are loaded from Firestore into a list backed by
 * an OrderAdapter. onCreate checks connectivity, then runOnline binds the views and listeners, and
 * checkType clicks the tab chosen by the "level" extra. Each tab click builds a query and hands it
 * to getQuery, which fills the adapter or shows an empty or error state. The tab views' "on"/"off"
 * tags are the shared state: five local broadcast receivers, live only between onResume and
 * onPause, and the adapter's onRefresh callback all use clickLastClicked to re-run whichever tab
 * is on.
 */
package com.braretor.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.R;
import com.braretor.store.adapter.order.OrderAdapter;
import com.braretor.store.adapter.order.OrderItemCheckListener;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.AppVersionHelper;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.SignOut;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class TaskLevelAV extends AppCompatActivity implements OrderItemCheckListener {


    private SwipeRefreshLayout mSwipeRefresh;
    private ImageView mImgBack;
    private TextView mTxtTopDelivery;
    private TextView mTxtOfferat;
    private RecyclerView mRecycler;
    private OrderAdapter mAdapter;
    private ProgressRelativeLayout mRoot;
    /**
     * Holds the last query passed to getQuery; its listeners compare against it by reference to
     * drop stale answers.
     */
    private Query mQuery;

    /**
     * Receivers are created fresh on every onResume and nulled in onPause, so each field is
     * non-null only while the activity is resumed and registered.
     */
    private PickedBroadcastReceiver mPickedReceiver;
    private CompletedBroadcastReceiver mCompletedReceiver;
    private ConvertBroadcastReceiver mConvertReceiver;
    private CancelBroadcastReceiver mCancelReceiver;
    private NewTaskBroadcastReceiver mNewTaskReceiver;

    @Override
    protected void onResume() {
        super.onResume();

        // The version and sign-out checks run on every resume, before any receiver is registered.
        AppVersionHelper.checkVersion(this);
        new SignOut(this, false).query();

        // Each of the five actions below triggers the same reload of the active tab; a broadcast
        // sent while the activity is paused is not delivered here, because the receivers are
        // unregistered then.
        mPickedReceiver = new PickedBroadcastReceiver();
        IntentFilter pickedFilter = new IntentFilter("shipment_picked");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPickedReceiver, pickedFilter);

        mCompletedReceiver = new CompletedBroadcastReceiver();
        IntentFilter completedFilter = new IntentFilter("completed");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCompletedReceiver, completedFilter);

        mConvertReceiver = new ConvertBroadcastReceiver();
        IntentFilter convertFilter = new IntentFilter("convert_order");
        LocalBroadcastManager.getInstance(this).registerReceiver(mConvertReceiver, convertFilter);

        mNewTaskReceiver = new NewTaskBroadcastReceiver();
        IntentFilter newTaskFilter = new IntentFilter("newOfferatOrder");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNewTaskReceiver, newTaskFilter);

        mCancelReceiver = new CancelBroadcastReceiver();
        IntentFilter cancelFilter = new IntentFilter("canceled");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCancelReceiver, cancelFilter);

    }

    /**
     * All five receiver classes are identical apart from the action they are registered for in
     * onResume, and the intent contents are ignored.
     */
    public class PickedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            clickLastClicked();
        }
    }

    public class CompletedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            clickLastClicked();
        }
    }
    public class ConvertBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            clickLastClicked();
        }
    }
    public class CancelBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            clickLastClicked();
        }
    }
    public class NewTaskBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            clickLastClicked();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, and nulling the field keeps
        // it set only while registered.
        if(mCompletedReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCompletedReceiver);
        }
        mCompletedReceiver = null;

        if(mPickedReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPickedReceiver);
        }
        mPickedReceiver = null;

        if(mConvertReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConvertReceiver);
        }
        mConvertReceiver = null;

        if(mCancelReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelReceiver);
        }
        mCancelReceiver = null;

        if(mNewTaskReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mNewTaskReceiver);
        }
        mNewTaskReceiver = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_task_level);

        // Without an intent there is no "level" extra to read, so the screen closes before any
        // view is bound.
        if(getIntent() == null){
            finish();
            return;
        }
        checkInternet();
    }

    private void checkInternet() {
        // mRoot is looked up on every attempt, so Retry, which calls this method again, works on
        // the same root view; runOnline is reached only once connected, so the other views are
        // bound only then.
        mRoot = findViewById(R.id.avTaskLevel_pRelative_root);

        if(!Mtd.isConnected(TaskLevelAV.this)){
            mRoot.showError(R.drawable.no_internet_color_512px, getString(R.string.no_connection_to_internet)
                    , getString(R.string.check_your_internet_connection), getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkInternet();
                        }
                    });
            return;
        }

        runOnline();
    }

    private void runOnline(){
        // initUI must run before listenUI and checkType, because the tab handlers and the
        // performClick in checkType call mAdapter.clear().
        mRoot.showLoading();
        initUI();
        listenUI();
        checkType();

    }
    private void checkType() {
        // Example: "top_delivery" selects the no-task tab, and a null or empty value selects the
        // offerat tab. Any other value clicks neither tab, so the loading view from runOnline
        // stays.
        String level = getIntent().getStringExtra("level");

        if(!TextUtils.isEmpty(level)){

            if(level.equals("offerat")){
                mTxtOfferat.performClick();
            }else if(level.equals("top_delivery")){
                mTxtTopDelivery.performClick();
            }
        }else {
            mTxtOfferat.performClick();
        }


    }

    private void listenUI() {

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvLauncher.launchHomeAV("all" ,TaskLevelAV.this, true, null);
            }
        });


        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh goes straight to Mtd.refreshAV rather than through
                // clickLastClicked.
                Mtd.refreshAV(TaskLevelAV.this);
            }
        });

        mTxtOfferat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags are set before the query starts, so a broadcast arriving while this load is
                // in flight makes clickLastClicked re-run this tab.
                mTxtOfferat.setTag("on");
                mTxtTopDelivery.setTag("off");
                showSelected(mTxtOfferat);
                // Clearing the adapter and showing loading before the request keeps the previous
                // tab's orders from appearing under this tab's highlight.
                mAdapter.clear();
                mRoot.showLoading();
                // Selects orders of the current store (Auth.uID()) at level "shipping" with
                // offerat true, newest startTime first.
                Query query = Mtd.query("Order").whereEqualTo("storeId", Auth.uID())
                        .whereEqualTo("level", "shipping")
                        .whereEqualTo("offerat", true)
                        .orderBy("startTime", Query.Direction.DESCENDING);
                getQuery(query);
            }
        });

        mTxtTopDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtOfferat.setTag("off");
                mTxtTopDelivery.setTag("on");
                showSelected(mTxtTopDelivery);
                mAdapter.clear();
                mRoot.showLoading();

                // Same store, level and ordering as the offerat tab, but selects orders whose
                // "task" field is null instead of filtering on the offerat flag.
                Query query = Mtd.query("Order").whereEqualTo("storeId", Auth.uID())
                        .whereEqualTo("level", "shipping")
                        .whereEqualTo("task", null)
                        .orderBy("startTime", Query.Direction.DESCENDING);
                getQuery(query);
            }
        });


    }

    /**
     * Both the success and failure paths end with showContent or showEmpty, so the loading view
     * started by a tab click is always replaced. Only the latest tab click's query may do so; an
     * earlier one that answers late is dropped.
     */
    private void getQuery(Query ref) {
        // The listeners compare by reference, and every tab click builds a new Query, so even two
        // quick clicks on the same tab drop the first answer.
        mQuery = ref;

        ref.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot query) {
                        if (ref != mQuery) return;

                        // Mtd.isQuery and Mtd.isDoc decide which snapshots and documents count; a
                        // result in which nothing passes shows the same empty message as an empty
                        // result.
                        if(Mtd.isQuery(query)){
                            List<Order> orderList = new ArrayList<>();

                            for (DocumentSnapshot doc : query){
                                if(Mtd.isDoc(doc)){
                                    // This first conversion feeds only the
                                    // Mtd.isThisOrderOkButDriver check; the order added to the
                                    // list is a second conversion stamped with doc.getId().
                                    Order order = doc.toObject(Order.class);

                                    if(Mtd.isThisOrderOkButDriver(order)){
                                        Order order1 = doc.toObject(Order.class);
                                        order1.setOrderId(doc.getId());
                                        orderList.add(order1);
                                    }

                                }
                            }

                            // Example: three documents of which one fails the check give a
                            // two-item list and showContent; if all three fail, the empty message
                            // is shown.
                            if(orderList.size() > 0){
                                mAdapter.set(orderList);
                                mRoot.showContent();
                            }else {
                                mRoot.showEmpty(null, getString(R.string.no_ordersfor_this_filter), null);
                            }

                        }else {
                            mRoot.showEmpty(null, getString(R.string.no_ordersfor_this_filter), null);
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (ref != mQuery) return;
                // A failure reuses the empty view with the onFailure text and offers no retry
                // action.
                mRoot.showEmpty(null, getString(R.string.onFailure), null);
                Log.e("LOLOG", e.getMessage());
            }
        });

    }

    private void showSelected(TextView txt) {

        // The font is loaded from assets on each call. The passed tab becomes bold white, and
        // whichever tab has a different view id becomes normal offWhite.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/font_3.ttf");

        txt.setTypeface(font, Typeface.BOLD);
        txt.setTextColor(ContextCompat.getColor(TaskLevelAV.this, R.color.white));

        if (mTxtOfferat.getId() != txt.getId()){
            mTxtOfferat.setTypeface(font, Typeface.NORMAL);
            mTxtOfferat.setTextColor(ContextCompat.getColor(TaskLevelAV.this, R.color.offWhite));
        }

        if (mTxtTopDelivery.getId() != txt.getId()){
            mTxtTopDelivery.setTypeface(font, Typeface.NORMAL);
            mTxtTopDelivery.setTextColor(ContextCompat.getColor(TaskLevelAV.this, R.color.offWhite));
        }


    }

    private void initUI() {
        mImgBack = findViewById(R.id.avTaskLevel_img_back);

        mSwipeRefresh = findViewById(R.id.avTaskLevel_swipe);

        mTxtOfferat = findViewById(R.id.avTaskLevel_txt_offerat);
        mTxtTopDelivery = findViewById(R.id.avTaskLevel_txt_topDelivery);

        mRecycler = findViewById(R.id.avTaskLevel_recycler);
        // The list is vertical, and fixed size tells the RecyclerView that item changes do not
        // resize it.
        mRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);

        // The activity registers itself as the adapter's listener, so callbacks such as onRefresh
        // come back here.
        mAdapter = new OrderAdapter(this);
        mAdapter.setOrderItemCheckListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    // Reloads whichever tab is currently marked "on", or refreshes the whole screen.
    private void clickLastClicked() {

        // Both tab tags are set by the tab click handlers. If a broadcast or refresh arrives
        // before either tab has been clicked (or while offline, before the tabs are bound), no tab
        // reads "on" and the whole screen is refreshed.
        String offerat = mTxtOfferat == null ? "" : String.valueOf(mTxtOfferat.getTag()).trim();
        String topDelivery = mTxtTopDelivery == null ? "" : String.valueOf(mTxtTopDelivery.getTag());


        // The offerat tag is checked first, so if both tags read "on", only the offerat tab
        // reloads; the click handlers always set the tags as an on/off pair.
        if(offerat.equals("on")){
            mTxtOfferat.performClick();
        }else if (topDelivery.equals("on")){
            mTxtTopDelivery.performClick();
        }else {
            Mtd.refreshAV(TaskLevelAV.this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the home screen through AvLauncher with "all", instead of returning
        // to the previous activity.
        AvLauncher.launchHomeAV("all" ,TaskLevelAV.this, true, null);
    }

    /**
     * An exception from clickLastClicked falls back to refreshing the whole screen instead of
     * failing.
     */
    @Override
    public void onRefresh() {
        // Reached through the OrderItemCheckListener callback from the adapter, not from the swipe
        // gesture.
        try{
            clickLastClicked();
        }catch(Exception e){
            Mtd.refreshAV(TaskLevelAV.this);
        }
    }

    @Override
    public void onCheck(Order order, boolean flag) {

    }

    @Override
    public void onRateClick(String orderId, String driverId, String driverName, String driverPhone, String storeId, String storeName, String area) {

    }

    @Override
    public void onCancel(Order order) {

    }
}
