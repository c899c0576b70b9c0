/*
 * Holds the name and address texts and the call image of one row in a list of called drivers, all
 * found once in the row view passed to the constructor.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class CalledDriverItemViewHolder extends RecyclerView.ViewHolder
{
    public View mItemView;

    public TextView mTxtName, mTxtAddress;
    public ImageView mImgCall;

    public CalledDriverItemViewHolder(View view)
    {
        super(view);
        mItemView = view;

        mTxtName = mItemView.findViewById(R.id.calledDriverItem_txt_name);
        mTxtAddress = mItemView.findViewById(R.id.calledDriverItem_txt_address);
        mImgCall = mItemView.findViewById(R.id.calledDriverItem_img_call);
    }
}
