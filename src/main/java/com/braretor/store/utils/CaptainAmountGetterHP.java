/*
 * Reads one captain's document from the CaptainAmount Firestore collection and passes the Callback
 * a map with a single "amount" entry as a double. A missing or rejected document gives 0.0 instead
 * of a failure, so a caller cannot tell "no record" apart from a zero balance. Only a failed read
 * reaches onFailure, with the exception message.
 */
package com.braretor.store.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.braretor.store.fbmodel.CaptainAmount;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.Callback;

import java.util.HashMap;
import java.util.Map;

public class CaptainAmountGetterHP {
    private Context mContext;
    private String mCaptainId;

    /**
     * mCaptainId becomes the Firestore document id in run.
     */
    public CaptainAmountGetterHP(String captainId, Context context) {
        mContext = context;
        mCaptainId = captainId;
    }

    public void run(final Callback callback) {
        Mtd.fs().collection("CaptainAmount").document(mCaptainId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot ds) {

                double amount = 0;
                if (Mtd.isDoc(ds) && Mtd.isCaptainAmount(ds.toObject(CaptainAmount.class))) {
                    // The stored amount goes through MoneyHP.strToNum and is passed on as a
                    // double.
                    amount = MoneyHP.strToNum(ds.toObject(CaptainAmount.class).getAmount()).doubleValue();
                }

                Map<String, Object> result = new HashMap<>();
                result.put("amount", amount);
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

}
