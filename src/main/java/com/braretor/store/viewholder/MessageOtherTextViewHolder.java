/*
 * Holds the message and date texts of one text-message row inflated from a layout with
 * itemMessageOtherText ids. It matches MessageMeTextViewHolder field for field but needs its own
 * row layout.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class MessageOtherTextViewHolder extends RecyclerView.ViewHolder
{
    public View mItemView;

    public TextView mTxtMessage;
    public TextView mTxtDate;

    public MessageOtherTextViewHolder(View view)
    {
        super(view);
        mItemView = view;

        mTxtMessage = mItemView.findViewById(R.id.itemMessageOtherText_txt_message);
        mTxtDate = mItemView.findViewById(R.id.itemMessageOtherText_txt_date);
    }
}
