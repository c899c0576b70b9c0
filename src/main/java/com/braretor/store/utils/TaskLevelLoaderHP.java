/*
 * Fills a TaskLevelAdapter with the store's orders for one status tab and switches the
 * ProgressRelativeLayout between loading, content, empty and error states. loadLevel maps the tab
 * to a source. "placed" and "preparing" read only the OfferatOrders collection through loadTasks,
 * and "delivering" and "received" read only the Order collection through loadOrders. "canceled"
 * reads canceled Orders first and then appends canceled OfferatOrders. Both queries filter by the
 * signed-in uid and level and sort newest first. The loadedOrders and loadedTasks flags carry that
 * chaining, so the second query only adds rows after those the first already set.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.R;
import com.braretor.store.adapter.TaskLevelAdapter;
import com.braretor.store.fbmodel.OfferatOrder;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.global.Mtd;
import com.braretor.store.localmodel.TaskLevelModel;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class TaskLevelLoaderHP {

    private final TaskLevelAdapter mAdapter;
    private ProgressRelativeLayout mRoot;
    private Activity mActivity;

    public TaskLevelLoaderHP(TaskLevelAdapter adapter, ProgressRelativeLayout progressRelativeLayout, Activity activity) {
        mActivity = activity;
        mRoot = progressRelativeLayout;
        mAdapter = adapter;
    }

    private void showEmptyTasks() {
        mRoot.showEmpty(R.drawable.restaurant_color_512px, mActivity.getString(R.string.no_orders_found), null);
    }

    public void loadLevel(String level) {

        // Shows the spinner and clears the adapter first, so rows from the previously chosen tab
        // never mix with the new results.
        mRoot.showLoading();
        mAdapter.clearList();

        if (level.equals("placed") || level.equals("preparing")) {
            loadTasks(level, false);
        } else if (level.equals("delivering")) {
            loadOrders("shipping", null, false, level);
        } else if (level.equals("received")) {
            // The status argument only matters for "shipping", so the value passed here and for
            // "canceled" has no effect on filtering.
            loadOrders("completed", Mtd.initString(), false, level);
        } else if (level.equals("canceled")) {
            loadOrders("canceled", Mtd.initString(), true, level);
        } else {
            // Any other tab name shows the error state and runs no query.
            mRoot.showEmpty(R.drawable.alert_color_512px, mActivity.getString(R.string.error_data), null);
        }
    }

    private void loadTasks(String level, boolean loadedOrders) {

        Mtd.query("OfferatOrders")
                .orderBy("datePlaced", Query.Direction.DESCENDING)
                .whereEqualTo("restaurant", Auth.uID())
                .whereEqualTo("level", level)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {

                        // An empty result only shows the empty state when nothing is listed; in
                        // the chained canceled flow, order rows already shown stay visible.
                        if (!Mtd.isQuery(querySnapshot)) {

                            if (loadedOrders) {

                                if (mAdapter.getList().isEmpty()) {
                                    showEmptyTasks();
                                }

                            } else {
                                showEmptyTasks();
                            }

                            return;
                        }

                        List<OfferatOrder> listTask = new ArrayList<>();

                        for (DocumentSnapshot ds : querySnapshot.getDocuments()) {

                            if (!Mtd.isDoc(ds)) {
                                continue;
                            }

                            OfferatOrder offeratOrder = ds.toObject(OfferatOrder.class);
                            String taskId = ds.getId();

                            // Documents that fail Mtd.isDoc, cannot be mapped, or have an empty id
                            // are skipped rather than failing the load.
                            if (offeratOrder == null || TextUtils.isEmpty(taskId)) {
                                continue;
                            }

                            offeratOrder.setId(taskId);

                            listTask.add(offeratOrder);

                        }


                        if (!listTask.isEmpty()) {

                            // Switches to content before adding rows; each row gets the type
                            // "offeratOrderID", distinct from the "order" type set by loadOrders.
                            mRoot.showContent();

                            // addItem appends, so in the canceled tab these rows follow the Order
                            // rows, each group newest first.
                            for (OfferatOrder task : listTask) {
                                TaskLevelModel model = new TaskLevelModel();
                                model.setType("offeratOrderID");
                                model.setTask(task);
                                mAdapter.addItem(model);
                            }

                        } else {

                            if (loadedOrders) {

                                if (mAdapter.getList().isEmpty()) {
                                    showEmptyTasks();
                                }

                            } else {
                                showEmptyTasks();
                            }

                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed query switches to the error state even when order rows were already
                // added in the chained flow.
                mRoot.showEmpty(R.drawable.alert_color_512px, mActivity.getString(R.string.onFailure), null);
            }
        });
    }

    /**
     * status is used only for "shipping", where only orders with a status matching it, or with
     * any status when it is null, are kept; those with status "0" and no driver are skipped.
     */
    private void loadOrders(String level, String status, boolean loadedTasks, String levelTask) {

        // Same shape as loadTasks but on the Order collection, matching storeId and sorting by
        // startTime.
        Mtd.query("Order")
                .orderBy("startTime", Query.Direction.DESCENDING)
                .whereEqualTo("storeId", Auth.uID())
                .whereEqualTo("level", level)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        // With no order documents, the canceled flow still goes on to load
                        // OfferatOrders; other tabs show the empty state.
                        if (!Mtd.isQuery(querySnapshot)) {

                            if (loadedTasks) {

                                loadTasks(levelTask, true);

                            } else {
                                showEmptyTasks();
                            }

                            return;
                        }


                        List<TaskLevelModel> list = new ArrayList<>();

                        for (DocumentSnapshot ds : querySnapshot) {

                            if (!Mtd.isDoc(ds)) {
                                continue;
                            }

                            Order order = ds.toObject(Order.class);

                            String orderId = ds.getId();

                            if (order == null || TextUtils.isEmpty(orderId)) {
                                continue;
                            }

                            order.setOrderId(orderId);

                            TaskLevelModel model = new TaskLevelModel();
                            model.setType("order");
                            model.setOrder(order);

                            // Only shipping orders are filtered: with status null, an order with
                            // status "2" is kept, one with an empty status is dropped, and one
                            // with status "0" but no driver id is dropped.
                            if (level.equals("shipping")) {

                                if (!TextUtils.isEmpty(order.getStatus()) &&
                                        (status == null || order.getStatus().equals(status))) {

                                    if (order.getStatus().equals("0") && TextUtils.isEmpty(order.getDriverId())) {
                                        continue;
                                    }

                                    list.add(model);

                                }

                            } else {
                                list.add(model);
                            }

                        }

                        if (list.size() > 0) {
                            // Content is shown as soon as order rows exist; the chained
                            // OfferatOrder load then adds more rows after them.
                            mAdapter.setList(list);
                            mRoot.showContent();

                            if (loadedTasks) {
                                loadTasks(levelTask, true);
                            }

                        } else {

                            // When every order was filtered out or skipped, the chained load still
                            // runs before deciding on the empty state.
                            if (loadedTasks) {
                                loadTasks(levelTask, true);
                            } else {
                                showEmptyTasks();
                            }

                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mRoot.showEmpty(R.drawable.alert_color_512px, mActivity.getString(R.string.onFailure), null);
            }
        });
    }

}
