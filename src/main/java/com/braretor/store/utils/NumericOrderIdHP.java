/*
 * Reserves a random numeric order id for one server order, unique within the current day's
 * Firestore collection. generate draws a number and reads NumericOrderID/<day>/ids/<number>; on a
 * free slot it writes a NumericOrderId holding the server order id through a batch, then hands the
 * number to the callback. A taken number starts generate again with a new draw, and a failed read
 * or commit passes the exception message to onFailure.
 */
package com.braretor.store.utils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.braretor.store.fbmodel.NumericOrderId;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.NumericOrderIdCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class NumericOrderIdHP {

    private String mServerOrderId;
    private NumericOrderIdCallback mCallback;

    public NumericOrderIdHP(String serverOrderId, NumericOrderIdCallback callback) {
        mServerOrderId = serverOrderId;
        mCallback = callback;
    }

    void run() {
        generate();
    }

    private void generate() {

        // nextInt gives 0 up to Cst.MAX_NUMERIC_ORDER_ID minus one, and throws if that bound is
        // not positive.
        final int numericOrderId = new Random().nextInt(Cst.MAX_NUMERIC_ORDER_ID);
        Date date = Calendar.getInstance().getTime();
        // The day key uses the device's default time zone and locale, so the same number can be
        // reused on another day.
        final String dateString = new SimpleDateFormat("dd_MM_yyyy").format(date);

        // Check if a collection has already the same path
        Mtd.fs().collection("NumericOrderID").document(dateString).collection("ids").document(String.valueOf(numericOrderId))
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        // Any snapshot Mtd.isDoc rejects counts as a free number; each retry
                        // repeats the read with a new draw and no attempt limit.
                        if (!Mtd.isDoc(documentSnapshot)) {

                            WriteBatch wb = Mtd.batch();

                            // Create NumericOrderId object
                            NumericOrderId numericOrderIdObj = new NumericOrderId();
                            numericOrderIdObj.setServerOrderId(mServerOrderId);

                            // Save the new combination in the database
                            wb.set(Mtd.fs().collection("NumericOrderID").document(dateString).collection("ids").document(String.valueOf(numericOrderId)), numericOrderIdObj);

                            wb.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // The callback gets the same decimal string that was used as
                                    // the document id.
                                    mCallback.onSuccess(String.valueOf(numericOrderId));
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    mCallback.onFailure(e.getMessage());
                                }
                            });

                        } else {

                            // This numberId is already used, call another one
                            generate();

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mCallback.onFailure(e.getMessage());
            }
        });
    }
}
