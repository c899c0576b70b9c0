/*
 * Lists OfferatRestaurant entries with a switch that shows whether each one's status is "open" and
 * flips it between "open" and "busy". Rows come from the public mShowList, which callers fill. A
 * flip writes the new status to the entry's OfferatRestaurants document in a one-update
 * WriteBatch, and copies it into the local model once the commit succeeds.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.WriteBatch;
import com.braretor.store.R;
import com.braretor.store.fbmodel.OfferatRestaurant;
import com.braretor.store.global.Mtd;
import com.braretor.store.viewholder.ItemOfferatItemVH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferatRestaurantsStatusAP extends RecyclerView.Adapter<ItemOfferatItemVH> {

    private Activity mActivity;

    public OfferatRestaurantsStatusAP(Activity activity) {
        this.mActivity = activity;
    }

    public List<OfferatRestaurant> mMainList = new ArrayList<>();

    public List<OfferatRestaurant> mShowList = new ArrayList<>();


    @Override
    public ItemOfferatItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemOfferatItemVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offerat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemOfferatItemVH holder, final int position) {
        final OfferatRestaurant restaurant = mShowList.get(position);

        holder.mTxtTitle.setText(restaurant.getName().localized(mActivity));
        holder.mSwtVisibility.setVisibility(View.VISIBLE);
        // The status must be non-null because equals is called on it. Every value other than
        // "open", including "busy", shows the switch closed.
        holder.mSwtVisibility.setOpened(restaurant.getStatus().equals("open"));
        holder.mSwtVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes straight to changeStatus with the position captured at bind time,
                // with no confirmation.
                changeStatus(position);
            }
        });

    }

    private void changeStatus(final int position) {
        final OfferatRestaurant restaurant = mShowList.get(position);
        // Only the two known states toggle: "open" becomes "busy" and "busy" becomes "open". Any
        // other value shows error_data and writes nothing.
        String newStatus = null;
        if (restaurant.getStatus().equals("open")) {
            newStatus = "busy";
        } else if (restaurant.getStatus().equals("busy")) {
            newStatus = "open";
        } else {
            Mtd.toast(R.string.error_data, mActivity);
            return;
        }
        final String finalNewStatus = newStatus;

        // The batch holds a single update of the status field alone, so the document's other
        // fields are left as they are.
        WriteBatch batch = Mtd.batch();

        Map<String, Object> data = new HashMap<>();
        data.put("status", newStatus);
        DocumentReference documentReference = Mtd.fs().collection("OfferatRestaurants").document(restaurant.getId());
        batch.update(documentReference, data);

        batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The local model changes only after the commit succeeds. On failure a
                        // toast is shown and the old status stays.
                        mShowList.get(position).setStatus(finalNewStatus);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Mtd.toast(R.string.onFailure, mActivity);
                    }
                });
    }


    @Override
    public int getItemCount() {
        return mShowList.size();
    }

}
