/*
 * Holds the description, date and call text views of one ad row for a RecyclerView adapter. They
 * are looked up once when the holder is created, so binding a recycled row only changes their
 * content.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class AdViewHolder extends RecyclerView.ViewHolder
{
    public View mItemView;

    public TextView mTxtDesc;
    public TextView mTxtDate;
    public TextView mTxtCall;

    public AdViewHolder(View view)
    {
        super(view);
        mItemView = view;

        mTxtDesc = mItemView.findViewById(R.id.itemAd_txt_desc);
        mTxtDate = mItemView.findViewById(R.id.itemAd_txt_date);
        mTxtCall = mItemView.findViewById(R.id.itemAd_txt_call);
    }
}
