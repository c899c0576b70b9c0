/*
 * Shows the current store's Offerat orders in two tabs, shipping and completed, and lets the store
 * rate a driver from an order. The constructor finds the views, wires the tab clicks and starts
 * observing rating status, in that order. Every reload goes through a tab click: the click shows
 * loading, records the tab in mSelectedLevel, restyles the tabs and runs the query, whose result
 * fills the shared adapter or shows an empty message. A rating saved in the dialog is written by
 * two background tasks, and their progress comes back through the observed loading status, which
 * on success reloads the completed tab.
 */
package com.braretor.store.utils;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.R;
import com.braretor.store.adapter.order.OrderAdapter;
import com.braretor.store.adapter.order.OrderItemCheckListener;
import com.braretor.store.dialog.RateDialog;
import com.braretor.store.domain.mapper.OrderMapper;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.loading.LoadingStatus;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the order adapter's listener, so item events such as refresh requests and rate clicks
 * call back into this class.
 */
public class OfferatHome implements OrderItemCheckListener {

    private final FragmentActivity mActivity;
    public TextView mTxtShipping , mTxtCompleted  ;
    public ProgressRelativeLayout mRoot , mRootOrders ;
    private OrderAdapter mAdapter;
    private RecyclerView mRecycler;
    /**
     * Holds the Firestore "level" value of the tab in view; it starts as "shipping", but nothing
     * is loaded until a tab is clicked, for example through refresh.
     */
    private String mSelectedLevel = "shipping";

    /**
     * Writes rating data and exposes the loadingStatus LiveData that observableRateStatus watches;
     * one instance is shared by every rating save from this screen.
     */
    private DriverRatingUpdater driverRating;

    public OfferatHome(FragmentActivity fragmentActivity){
        this.mActivity = fragmentActivity ;
        this.driverRating = new DriverRatingUpdater();

        // initUI must run before listenUI, since the listeners are set on the text views that
        // initUI looks up.
        initUI() ;
        listenUI() ;
        observableRateStatus();
    }

    private void initUI() {

        mRoot = mActivity.findViewById(R.id.offeratHome_pRelv_root);
        mRootOrders = mActivity.findViewById(R.id.offeratHome_pRlV_rootOrders);

        mTxtShipping = mActivity.findViewById(R.id.offeratHome_txt_shipping);
        mTxtCompleted = mActivity.findViewById(R.id.offeratHome_txt_completed);

        mRecycler = mActivity.findViewById(R.id.offeratHome_recycler_orders);
        mRecycler.setHasFixedSize(true);
        LinearLayoutManager mGLayoutManager = new LinearLayoutManager(mActivity) ;
        mGLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setLayoutManager(mGLayoutManager);
        // The adapter calls back into this object through OrderItemCheckListener, for example
        // onRefresh and onRateClick.
        mAdapter = new OrderAdapter(mActivity);
        mAdapter.setOrderItemCheckListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Reloads by simulating a click on the selected tab, so a refresh takes the same path as a
     * user tap: it shows loading and re-runs the query. For any other level nothing happens.
     */
    public void refresh(){
        if(mSelectedLevel.equals("shipping"))
            mTxtShipping.performClick() ;
        else if(mSelectedLevel.equals("completed"))
            mTxtCompleted.performClick() ;
    }

    private void listenUI() {
        mTxtShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before the query starts, and every outcome of getQuery replaces
                // it with content or an empty message.
                mRootOrders.showLoading();
                mSelectedLevel = "shipping" ;
                handleSelectedTabUI();
                getQuery();
            }
        });

        mTxtCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRootOrders.showLoading();
                mSelectedLevel = "completed" ;
                handleSelectedTabUI();
                getQuery();
            }
        });
    }


    private void getQuery() {
        // Clearing first keeps the previous tab's orders from staying on screen while the new
        // query runs. The query then matches this store's uID, offerat set to true and the
        // selected level.
        mAdapter.clear();

        Query query = Mtd.query("Order")
                .whereEqualTo("storeId", Auth.uID())
                .whereEqualTo("offerat", true)
                .whereEqualTo("level", mSelectedLevel);

        if(mSelectedLevel.equals("completed")) {
            // 3 * 2 * 3600_000 is 21,600,000 ms, which is six hours; completed orders with an
            // older startTime are left out, while shipping orders have no time limit. The product
            // fits in an int before it is subtracted from the long time.
            long sixHoursAgo = new Date().getTime() - (3 * 2 * 3600_000); // only the last 6 hours
            Date sixHoursAgoDate = new Date(sixHoursAgo);
            query = query.whereGreaterThanOrEqualTo("startTime", sixHoursAgoDate);
        }

        // Orders arrive newest first by startTime. The sort below regroups them by status, and
        // because Collections.sort is stable, orders with equal status keep this newest-first
        // order.
        query .orderBy("startTime", Query.Direction.DESCENDING)
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        boolean isQueryOrders = Mtd.isQuery(queryDocumentSnapshots);
                        if (isQueryOrders) {
                            List<Order> list = new ArrayList<>();
                            for (DocumentSnapshot doc : queryDocumentSnapshots) {
                                // Documents rejected by Mtd.isDoc are skipped, so the list can end
                                // up empty even when the snapshot passed Mtd.isQuery, which the
                                // isEmpty check below handles.
                                boolean isDocOrder = Mtd.isDoc(doc);
                                if (isDocOrder) {
                                    Order order = OrderMapper.parseOrder(doc);
                                    list.add(order);
                                }
                            }

                            Collections.sort(list, new Comparator<Order>() {
                                @Override
                                public int compare(Order o, Order t1) {
                                    return o.getStatus().compareTo(t1.getStatus());
                                }
                            });

                            if (!list.isEmpty()) {
                                mAdapter.set(list);
                                mRootOrders.showContent();
                            }
                            else {
                                mRootOrders.showEmpty(null, mActivity.getString(R.string.not_found_orders), null);
                            }
                        }
                        else{
                            mRootOrders.showEmpty(null, mActivity.getString(R.string.not_found_orders), null);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed query shows the failure text in the same empty state, and the
                        // list stays cleared.
                        mRootOrders.showEmpty(null,
                                mActivity.getString(R.string.onFailure),
                                null);
                    }
                });
    }


    /**
     * The active tab gets the accent colour, extra-bold font and underline; the other gets the
     * pale colour, medium font and background resource 0, which removes its underline.
     */
    private void handleSelectedTabUI() {
        if(mSelectedLevel.equals("shipping")){
            mTxtShipping.setTextColor(ContextCompat.getColor(mActivity, R.color.offeratAccent));
            mTxtShipping.setTypeface(ResourcesCompat.getFont(mActivity , R.font.font_extrabold));
            mTxtShipping.setBackgroundResource(R.drawable.tab_underline_offerat_accent);

            mTxtCompleted.setTextColor(ContextCompat.getColor(mActivity, R.color.offeratAccentPale2));
            mTxtCompleted.setTypeface(ResourcesCompat.getFont(mActivity , R.font.font_medium));
            mTxtCompleted.setBackgroundResource(0);
        } else if (mSelectedLevel.equals("completed")) {
            mTxtShipping.setTextColor(ContextCompat.getColor(mActivity, R.color.offeratAccentPale2));
            mTxtShipping.setTypeface(ResourcesCompat.getFont(mActivity , R.font.font_medium));
            mTxtShipping.setBackgroundResource(0);

            mTxtCompleted.setTextColor(ContextCompat.getColor(mActivity, R.color.offeratAccent));
            mTxtCompleted.setTypeface(ResourcesCompat.getFont(mActivity , R.font.font_extrabold));
            mTxtCompleted.setBackgroundResource(R.drawable.tab_underline_offerat_accent);
        }

    }




    @Override
    public void onCheck(Order order, boolean isChecked) {

    }

    @Override
    public void onRefresh() {
        // The adapter asks for a reload here, which re-runs the selected tab's query.
        refresh();
    }

    @Override
    public void onCancel(Order order) {

    }

    @Override
    public void onRateClick(String orderId, String driverId, String driverName, String driverPhone, String storeId, String storeName, String area) {

        // Only driverName is shown in the dialog; the other values are passed unchanged to the
        // background save once a rate is submitted.
        RateDialog.run(mActivity, driverName, new RateDialog.RateDialogListener(){

            @Override
            public void onSaveRate(float rate, String review) {

                // The dialog closes before the save starts, so progress and the result are
                // reported only through the loading status observer.
                RateDialog.dismiss();

                callOnSaveRateByExecutorService(orderId,
                        driverId,
                        driverName,
                        driverPhone,
                        storeId,
                        storeName,
                        area,
                        rate,
                        review);

            }
        });
    }

    private void callOnSaveRateByExecutorService(String orderId,
                                                 String driverId,
                                                 String driverName,
                                                 String driverPhone,
                                                 String storeId,
                                                 String storeName,
                                                 String area,
                                                 float rating,
                                                 String review) {

        // A new two-thread pool for each save lets the feedback write and the average update run
        // at the same time, in no fixed order.
        ExecutorService executor = Executors.newFixedThreadPool(2);

        executor.submit(()->{
            driverRating.addDriverRatingFeedback(orderId,
                    driverId,
                    driverName,
                    driverPhone,
                    storeId,
                    storeName,
                    area,
                    rating,
                    review
            );

        });
        executor.submit(()->{
            driverRating.updateDriverAverageRating(orderId,
                    driverId,
                    driverName,
                    driverPhone,
                    rating
            );
        });

        // shutdown lets both submitted tasks finish but accepts no new ones, so the pool's threads
        // end once they are done.
        executor.shutdown();




    }

    private void observableRateStatus() {

        // LiveData delivers each status on the main thread while the activity is at least started,
        // and it drops this observer when the activity is destroyed.
        driverRating.loadingStatus.observe(mActivity, new Observer<LoadingStatus>() {
            @Override
            public void onChanged(LoadingStatus status) {
                switch (status.getStatus()){
                    case SUCCESS:
                        Mtd.dismissLoading();
                        // On success the status value is passed to cashingRatingOrderId before the
                        // completed tab is reloaded through performClick.
                        driverRating.cashingRatingOrderId(status.getValue());

                        Toast.makeText(mActivity, R.string.successfully_adding_rate, Toast.LENGTH_LONG).show();
                        mTxtCompleted.performClick() ;
                        break;
                    case UPDATING:
                        // UPDATING shows the same message as SUCCESS but neither caches anything
                        // nor reloads the list.
                        Toast.makeText(mActivity, R.string.successfully_adding_rate, Toast.LENGTH_LONG).show();
                        Mtd.dismissLoading();
                        break;
                    case ERROR:
                        Toast.makeText(mActivity, R.string.failed_adding_rate, Toast.LENGTH_LONG).show();
                        Mtd.dismissLoading();
                        break;
                    case LOADING:
                        // LOADING shows a progress indicator, and each of the other three cases
                        // dismisses it.
                        Mtd.showLoading(mActivity);
                        break;
                }
            }
        });
    }


}
