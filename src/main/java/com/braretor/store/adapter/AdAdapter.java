/*
 * Shows ads in a RecyclerView. Each row shows the ad's text and its date as relative time from
 * TimeHP.timeAgo. It also has a call button that passes the ad's phone to Mtd.call with the
 * activity. Callers fill the public mList directly and must notify the adapter themselves, since
 * nothing here does so.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.fbmodel.Ad;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.TimeHP;
import com.braretor.store.viewholder.AdViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AdAdapter extends RecyclerView.Adapter<AdViewHolder> {

    /**
     * Public and mutable; its size is the item count, so any change to it needs a matching notify
     * call on this adapter.
     */
    public List<Ad> mList = new ArrayList<>();
    private Activity mActivity;

    public AdAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @NonNull
    @Override
    public AdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder holder, int position) {

        Ad ad = mList.get(position);

        holder.mTxtDesc.setText(ad.getText());
        // ad.getDate() must be non-null here; its epoch milliseconds are what timeAgo turns into
        // text.
        holder.mTxtDate.setText(TimeHP.timeAgo(ad.getDate().getTime(), mActivity));

        // The call view is hidden for an ad without a phone, so a recycled holder never keeps the
        // call button of an earlier ad.
        if (!TextUtils.isEmpty(ad.getPhone()))
        {
            holder.mTxtCall.setVisibility(View.VISIBLE);
            holder.mTxtCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Mtd.call(ad.getPhone(),mActivity);
                }
            });
        }
        else
            holder.mTxtCall.setVisibility(View.GONE);


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
