/*
 * Counts the signed-in store's orders that are at the "shipping" level and splits them by whether
 * a task is set. One Firestore query filters Order documents by storeId equal to Auth.uID() and by
 * level; each valid document is parsed, an order with an empty task counts as ready and any other
 * as task, and both totals go to the listener in one call. With no activity or no connection
 * nothing is queried and the listener is never called; a failed query only shows a toast.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.R;
import com.braretor.store.domain.mapper.OrderMapper;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.CurrentOrdersCounterListener;

public class CurrentOrdersHP {

    private final Activity mActivity;

    public CurrentOrdersHP(Activity activity) {
        mActivity = activity;
    }

    public void counters(CurrentOrdersCounterListener listener) {
        // A null activity returns at once and the listener is not called.
        if (mActivity == null) return;
        if (!Mtd.isConnected(mActivity)) {
            Mtd.toast(R.string.check_your_internet_connection, mActivity);
            return;
        }

        Mtd.query("Order").whereEqualTo("storeId", Auth.uID())
                .whereEqualTo("level", "shipping")
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        int countReady = 0;
                        int countTask = 0;
                        // An empty or invalid result still reaches the listener, reporting 0 and
                        // 0.
                        if (Mtd.isQuery(queryDocumentSnapshots)) {
                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                if (Mtd.isDoc(documentSnapshot)) {
                                    Order order = OrderMapper.parseOrder(documentSnapshot);
                                    order.setOrderId(documentSnapshot.getId());
                                    // isEmpty is true for both null and "", e.g. tasks null, ""
                                    // and "t1" give ready 2 and task 1.
                                    if (TextUtils.isEmpty(order.getTask())) {
                                        countReady++;
                                    }else{
                                        countTask++;
                                    }
                                }
                            }
                        }
                        listener.onListener(countReady, countTask);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the listener is not called, so callers get no counts.
                        Mtd.toast(R.string.onFailure, mActivity);
                    }
                });
    }
}
