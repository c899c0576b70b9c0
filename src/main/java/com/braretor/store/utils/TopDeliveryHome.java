/*
 * Drives a store's order list inside the given activity. There are two tabs, shipping and
 * completed, and each loads the store's own non-offer orders of that level from Firestore; the
 * completed tab covers only the last six hours. Tab clicks are the single loading path, so refresh
 * and the delayed reload after a cancellation just click the current tab again. The adapter
 * reports ticks, rate taps and cancel taps back through OrderItemCheckListener, and the ticked ids
 * in selectedOrderIds drive the bulk options bar. Ratings go to DriverRatingUpdater on background
 * threads, and its loadingStatus LiveData brings the outcome back to the UI.
 */
package com.braretor.store.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.google.gson.reflect.TypeToken;
import com.braretor.store.R;
import com.braretor.store.adapter.order.OrderAdapter;
import com.braretor.store.adapter.order.OrderItemCheckListener;
import com.braretor.store.apis.APIs;
import com.braretor.store.cancellation_reasons.dialog.CancelOrderBottomSheetDialog;
import com.braretor.store.cancellation_reasons.listener.CancelOrderItemListener;
import com.braretor.store.cancellation_reasons.model.CancellationReasonModel;
import com.braretor.store.data.shareprefrence.SharedPrefManager;
import com.braretor.store.dialog.RateDialog;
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

public class TopDeliveryHome implements OrderItemCheckListener {

    // region==================================================Initialize==================================================

    private final FragmentActivity mActivity;

    /**
     * Public so code holding this object can reach the roots and tab views; mRootOrders switches
     * the list between its loading, content and empty states.
     */
    public ProgressRelativeLayout mRoot, mRootOrders;
    public TextView mTxtShipping, mTxtCompleted;

    private SharedPrefManager sharedPref;
    private OrderAdapter mAdapter;

    private DriverRatingUpdater driverRating;

    private RecyclerView mRecycler;

    /**
     * Only ever "shipping" or "completed": it is both the Firestore level value queried and the
     * tab that refresh clicks again.
     */
    private String mSelectedLevel = "shipping";

    //**********************************order options************************************
    private LinearLayout lnOrderOptions;
    private Button btnCancelAllOrders;
    private Button btnClearAllOrders;
    /**
     * Ids of the orders ticked in the list. onCheck keeps them free of duplicates, and the list is
     * copied into the adapter after each change.
     */
    private List<String> selectedOrderIds = new ArrayList<>();
    /**
     * Replaced wholesale by fetchCancellationReasons and handed to every cancel sheet.
     */
    private List<CancellationReasonModel> cancellationReasonModel = new ArrayList<>();

    /**
     * Kept in a field so the listener built in onCancel can dismiss the sheet that is showing.
     */
    private CancelOrderBottomSheetDialog cancelOrderBottomSheet;


    // endregion


    // region==================================================Constructor==================================================
    public TopDeliveryHome(FragmentActivity activity) {
        mActivity = activity;

        // init rate driver
        driverRating = new DriverRatingUpdater();

        // Order matters here: shared preferences come before the reasons read from them, and
        // initUI must find the views before listenUI attaches click listeners to them.
        initSharedPrefManager();

        fetchCancellationReasons();

        initUI();

        listenUI();

        // Nothing is loaded here; the list stays empty until refresh or a tab click runs a query.
        observableRateStatus();
    }

    // endregion


    // region==================================================Methods==================================================

    private void initSharedPrefManager() {
        sharedPref = SharedPrefManager.getInstance(mActivity);
    }

    private void initUI() {
        mRoot = mActivity.findViewById(R.id.topDeliveryHome_pRelv_root);
        mRootOrders = mActivity.findViewById(R.id.topDeliveryHome_pRlV_rootOrders);
        mTxtShipping = mActivity.findViewById(R.id.topDeliveryHome_txt_shipping);
        mTxtCompleted = mActivity.findViewById(R.id.topDeliveryHome_txt_completed);
        //****************************************************************

        lnOrderOptions = mActivity.findViewById(R.id.ln_order_options);
        btnCancelAllOrders = mActivity.findViewById(R.id.btnCancelAllOrders);
        btnClearAllOrders = mActivity.findViewById(R.id.btnClearAllOrders);


        //orders
        mRecycler = mActivity.findViewById(R.id.topDeliveryHome_recycler_orders);
        mRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new OrderAdapter(mActivity);
        // The adapter calls back into this object for ticks, refreshes, rating and cancelling.
        mAdapter.setOrderItemCheckListener(this);
        mRecycler.setAdapter(mAdapter);


    }


    private void handelOrderOptionsVisibility() {

        // The bar shows only when at least one id is ticked, the list is not empty and the
        // shipping tab is selected. For example, two ticked orders on the completed tab still keep
        // it hidden.
        if (selectedOrderIds.isEmpty() || mAdapter.getItemCount() == 0 || mSelectedLevel.equals("completed")) {
            lnOrderOptions.setVisibility(View.GONE);
        } else {
            lnOrderOptions.setVisibility(View.VISIBLE);
        }

    }

    public void refresh() {
        // Reloading goes through performClick so it shares the tab listener's loading, styling and
        // query steps; a level outside the two tab values would do nothing.
        if (mSelectedLevel.equals("shipping"))
            mTxtShipping.performClick();
        else if (mSelectedLevel.equals("completed"))
            mTxtCompleted.performClick();

    }


    private void listenUI() {
        mTxtShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRootOrders.showLoading();
                // The level must be set before getQuery, which reads it both for the filter and
                // for the stale-answer check.
                mSelectedLevel = "shipping";
                handleSelectedTabUI();
                getQuery();
            }
        });

        mTxtCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRootOrders.showLoading();
                mSelectedLevel = "completed";
                handleSelectedTabUI();
                getQuery();
            }
        });

        //on button click, clear selected items
        btnClearAllOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both this list and the adapter's copy are cleared so the ticks and the bar
                // agree.
                selectedOrderIds.clear();
                mAdapter.clearSelectedIds();
                handelOrderOptionsVisibility();
            }
        });

        //on button click,  cancel selected items
        btnCancelAllOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked, no dialog is shown.
                if (selectedOrderIds.isEmpty()) return;
                cancelAllOrders();
                // Runs once the dialog is opened; cancelAllOrders changes the selection only after
                // confirmation, so until then the bar keeps its state.
                handelOrderOptionsVisibility();

            }
        });


    }


    /**
     * Once the user confirms, the requests are sent and the list, the selection and the options
     * are refreshed; backing out of the dialog leaves them as they are.
     */
    private void cancelAllOrders() {

        DialogConfirm.newInstance(mActivity.getString(R.string.cancel_order), null, mActivity.getString(R.string.dialog_order_agree), mActivity.getString(R.string.dialog_order_cancel), mActivity).show(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is dismissed first, then the loading overlay covers the
                // requests.
                Mtd.dismissAlert();

                Mtd.showLoading(mActivity);

                // One request is sent per selected id; each success removes its id from the list,
                // so failed ids stay selected. The loading is dismissed once every request has
                // answered.
                final int[] pending = {selectedOrderIds.size()};
                for (final String id : selectedOrderIds) {
                    APIs.apiCancelOrder(id, new APIs.ApiListener() {
                        @Override
                        public void onSuccess(String message) {
                            // Worked case: with three ids, pending starts at 3 and the overlay
                            // closes on the third answer, whatever mix of successes and failures
                            // it is. The one-element array lets the anonymous listener change the
                            // count.
                            if (--pending[0] == 0) Mtd.dismissLoading();
                            selectedOrderIds.remove(id);
                            // Every success reloads the current tab and updates the bar, so N
                            // successes mean N reloads.
                            onRefresh();
                        }

                        @Override
                        public void onFailure(String message) {
                            if (--pending[0] == 0) Mtd.dismissLoading();
                            // A failed id stays ticked and its message is shown as a toast.
                            Mtd.toast(message, mActivity);

                        }
                    });
                }

                // These lines follow the loop without waiting on the listeners: the adapter gets
                // the selection as it stands at that point, and the tab is reloaded once more.
                mAdapter.setSelectedIds(selectedOrderIds);
                handelOrderOptionsVisibility();
                refresh();

            }
        });

    }


    private void getQuery() {
        // Old rows are cleared first so the previous tab's orders do not sit under the new tab's
        // loading state.
        mAdapter.clear();
        // The level is copied so each answer can be checked against the tab selected when the
        // answer arrives.
        final String level = mSelectedLevel;

        // All three filters are equality matches: this store as owner, offerat false and the
        // chosen level.
        Query query = Mtd.query("Order")
                .whereEqualTo("storeId", Auth.uID())
                .whereEqualTo("offerat", false)
                .whereEqualTo("level", mSelectedLevel);
        if (mSelectedLevel.equals("completed")) {
            // completed last 6 hour
            Date past6Hours = new Date(new Date().getTime() - (6 * 60 * 60 * 1000)); // 6 hours = 6*60*60*1000 millisecond
            // The later orderBy is on the same startTime field that this range filter uses.
            query = query.whereGreaterThanOrEqualTo("startTime", past6Hours);
        }

        query.orderBy("startTime", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        // An answer for a tab that is no longer selected is dropped.
                        if (!level.equals(mSelectedLevel)) return;

                        if (Mtd.isQuery(snapshots)) {

                            List<Order> mOrders = new ArrayList<>();

                            for (DocumentSnapshot ds : snapshots) {
                                // Each document is converted and checked by
                                // Mtd.isThisOrderOkButDriver; only passing orders are kept, each
                                // given its document id as order id.
                                if (Mtd.isDoc(ds) && Mtd.isThisOrderOkButDriver(ds.toObject(Order.class))) {
                                    Order order = ds.toObject(Order.class);
                                    order.setOrderId(ds.getId());
                                    mOrders.add(order);
                                }
                            }

                            // sort list
                            Collections.sort(mOrders, new Comparator<Order>() {
                                @Override
                                public int compare(Order o1, Order o2) {
                                    // Collections.sort is stable, so orders with the same status
                                    // keep the query's newest-first startTime order.
                                    return o1.getStatus().compareTo(o2.getStatus()); // Sorting in ascending order
                                }
                            });

                            // A result whose documents all fail the checks shows the same empty
                            // state as an empty result.
                            if (!mOrders.isEmpty()) {
                                mAdapter.set(mOrders);
                                // show Content
                                mRootOrders.showContent();
                            } else {
                                // mRoot Empty
                                mRootOrders.showEmpty(null, mActivity.getString(R.string.not_found_orders), null);
                            }

                        } else {
                            // mRoot Empty
                            mRootOrders.showEmpty(null, mActivity.getString(R.string.not_found_orders), null);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (!level.equals(mSelectedLevel)) return;
                        // A failed query puts the failure text in the empty state instead of the
                        // not-found text.
                        mRootOrders.showEmpty(null, mActivity.getString(R.string.onFailure), null);
                    }
                });


    }


    /**
     * Restyles both tabs from mSelectedLevel. The selected tab is white, extra-bold and
     * underlined; the other is colorPrimary_4, medium weight, with its background removed by
     * resource 0.
     */
    private void handleSelectedTabUI() {
        // 1) isShipping
        if (mSelectedLevel.equals("shipping")) {
            // shipping
            mTxtShipping.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            mTxtShipping.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_extrabold));
            mTxtShipping.setBackgroundResource(R.drawable.tab_underline_white);
            // completed
            mTxtCompleted.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary_4));
            mTxtCompleted.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_medium));
            mTxtCompleted.setBackgroundResource(0);
        }
        // 2) isCompleted
        else if (mSelectedLevel.equals("completed")) {
            // shipping
            mTxtShipping.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary_4));
            mTxtShipping.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_medium));
            mTxtShipping.setBackgroundResource(0);
            // completed
            mTxtCompleted.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            mTxtCompleted.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_extrabold));
            mTxtCompleted.setBackgroundResource(R.drawable.tab_underline_white);

            // Only the completed branch hides the bar here; on the shipping tab its visibility is
            // left to handelOrderOptionsVisibility.
            lnOrderOptions.setVisibility(View.GONE);
        }

    }

    private void fetchCancellationReasons() {
        // Guarded so the method still works if it runs before initSharedPrefManager.
        if (sharedPref == null)
            sharedPref = SharedPrefManager.getInstance(mActivity);

        cancellationReasonModel.clear();
        // The TypeToken carries the generic list type that Gson needs to rebuild
        // CancellationReasonModel items; the old list object is dropped in favour of whatever
        // getList returns.
        cancellationReasonModel = sharedPref.getList("cancellation_reasons", new TypeToken<ArrayList<CancellationReasonModel>>() {
        }.getType());
    }


    //==============================================================================================

    @Override
    public void onCheck(Order order, boolean isSelected) {
        // A null order is ignored.
        if (order == null) return;

        String id = order.getOrderId();

        if (selectedOrderIds == null) selectedOrderIds = new ArrayList<>();

        // Update the selectedOrderIds list
        if (isSelected) {
            // The contains check stops an id from being added twice; removing an id that is not
            // there changes nothing.
            if (!selectedOrderIds.contains(id)) {
                selectedOrderIds.add(id);
            }
        } else {
            selectedOrderIds.remove(id);
        }

        // Notify the adapter with the current selected IDs
        mAdapter.setSelectedIds(selectedOrderIds);

        // Update the visibility of the order options
        handelOrderOptionsVisibility();
    }

    /**
     * Called by the adapter through the listener, and after each successful bulk cancellation.
     */
    @Override
    public void onRefresh() {
        // Update the visibility of the order options
        handelOrderOptionsVisibility();
        // refresh
        refresh();
    }


    @Override
    public void onRateClick(final String orderId, final String driverId, final String driverName, final String driverPhone, final String storeId, final String storeName, final String area) {

        RateDialog.run(mActivity, driverName, new RateDialog.RateDialogListener() {
            @Override
            public void onSaveRate(float storeRate, String message) {
                // The dialog closes before the save starts, and the rating is passed on with all
                // the order and driver details.
                RateDialog.dismiss();
                callOnSaveRateByExecutorService(orderId, driverId, driverName, driverPhone, storeId, storeName, area, storeRate, message);
            }
        });
    }

    @Override
    public void onCancel(Order order) {
        CancelOrderItemListener cancelOrderItemListener = new CancelOrderItemListener() {
            @Override
            public void onLoading() {
                Mtd.showLoading(mActivity);
            }

            @Override
            public void onDone() {
                // On success the sheet closes and the list reloads after a delay; a failure also
                // closes the sheet, with a toast, but does not reload.
                Mtd.dismissLoading();
                cancelOrderBottomSheet.dismiss();
                reloadUI();
            }

            @Override
            public void onFailure(String failureMessage) {
                Mtd.dismissLoading();
                Mtd.toast(failureMessage, mActivity);
                cancelOrderBottomSheet.dismiss();
            }
        };
        // A new sheet is built for every tap, using the reasons loaded in the constructor.
        cancelOrderBottomSheet = new CancelOrderBottomSheetDialog(order, cancellationReasonModel, cancelOrderItemListener);
        cancelOrderBottomSheet.show(mActivity.getSupportFragmentManager(), "MyBottomSheetTag");
    }

    private void callOnSaveRateByExecutorService(final String orderId, final String driverId, final String driverName, final String driverPhone, final String storeId, final String storeName, final String area, final float rate, final String message) {
        // A new two-thread pool per save lets the feedback write and the average update run at the
        // same time, with no order between them. shutdown lets both submitted tasks finish but
        // accepts no new ones.
        ExecutorService executor = Executors.newFixedThreadPool(2);

        // add driver rating feedback
        executor.submit(() -> driverRating.addDriverRatingFeedback(orderId, driverId, driverName, driverPhone, storeId, storeName, area, rate, message));

        // update rating
        executor.submit(() -> driverRating.updateDriverAverageRating(orderId, driverId, driverName, driverPhone, rate));

        //stop thread pool
        executor.shutdown();

    }

    // observable rate status
    private void observableRateStatus() {
        // Observing with the activity as lifecycle owner delivers updates only while it is active
        // and drops the observer when it is destroyed.
        driverRating.loadingStatus.observe(mActivity, new Observer<LoadingStatus>() {
            @Override
            public void onChanged(final LoadingStatus status) {

                switch (status.getStatus()) {
                    case LOADING:
                        Mtd.showLoading(mActivity);
                        break;
                    case SUCCESS:
                        Mtd.dismissLoading();
                        // The order id carried in the status is cached, then clicking the
                        // completed tab reloads that list.
                        driverRating.cashingRatingOrderId(status.getValue());
                        Toast.makeText(mActivity, R.string.successfully_adding_rate, Toast.LENGTH_LONG).show();
                        mTxtCompleted.performClick();
                        break;
                    // UPDATING shows the same success toast but neither caches an id nor reloads.
                    case UPDATING:
                        Toast.makeText(mActivity, R.string.successfully_adding_rate, Toast.LENGTH_LONG).show();
                        Mtd.dismissLoading();
                        break;
                    case ERROR:
                        Toast.makeText(mActivity, R.string.failed_adding_rate, Toast.LENGTH_LONG).show();
                        Mtd.dismissLoading();
                        break;
                }

            }
        });
    }


    private void reloadUI() {
        // refresh runs on the main thread after 2000 ms and reads mSelectedLevel at that moment,
        // so it reloads whichever tab is selected then.
        new Handler(Looper.getMainLooper()).postDelayed(this::refresh, 2000);
    }

    // endregion
}
