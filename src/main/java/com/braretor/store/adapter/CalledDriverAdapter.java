/*
 * Lists nearby drivers as rows. Each row shows a name read from Captain/<id>/name and an address
 * from Mtd.getFullAddress for the driver's geolocation. A call icon on the row plays a shaking
 * animation. Tapping a row animates the GoogleMap camera to the driver at zoom Cst.ZOOM_LOCATION.
 * The list and map are kept by reference from the constructor.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.braretor.store.R;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.braretor.store.localmodel.NearbyDriver;
import com.braretor.store.viewholder.CalledDriverItemViewHolder;

import java.util.List;

public class CalledDriverAdapter extends RecyclerView.Adapter<CalledDriverItemViewHolder> {

    private List<NearbyDriver> mList;
    private Activity mActivity;
    private GoogleMap mMap;

    public CalledDriverAdapter(List<NearbyDriver> list, GoogleMap map, Activity activity) {
        mList = list;
        mActivity = activity;
        mMap = map;
    }

    @NonNull
    @Override
    public CalledDriverItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new CalledDriverItemViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_ring, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull CalledDriverItemViewHolder holder, int position) {

        NearbyDriver nearbyDriver = mList.get(position);

        if (holder != null && nearbyDriver != null) {

            // Marking the holder non-recyclable keeps it tied to this driver, so the name callback
            // below that arrives later writes into the row it was started for.
            holder.setIsRecyclable(false);

            // One read per bind. The name view keeps its previous text if the value is empty,
            // fails Mtd.isThisDsOk, or the read is cancelled.
            Mtd.db().child("Captain").child(nearbyDriver.getId()).child("name")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            if (Mtd.isThisDsOk(snapshot)) {
                                String sName = snapshot.getValue().toString();

                                if (!TextUtils.isEmpty(sName))
                                    holder.mTxtName.setText(sName);
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

            // The address is worked out again on every bind from the driver's latitude and
            // longitude.
            String sAddress = Mtd.getFullAddress(new LatLng(nearbyDriver.getGeoLocation().latitude
                    , nearbyDriver.getGeoLocation().longitude), mActivity);

            holder.mTxtAddress.setText(sAddress);

            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Moves the camera to the same geolocation the address was computed from.
                    mMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(Mtd.geoLocationToLatLng(nearbyDriver.getGeoLocation()), Cst.ZOOM_LOCATION));

                }
            });

            // Clearing first makes the shake restart from its beginning on each bind.
            holder.mImgCall.clearAnimation();
            holder.mImgCall.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shaking_ani));

        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
