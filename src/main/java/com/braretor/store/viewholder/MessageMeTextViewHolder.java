/*
 * Holds the message and date texts of one text-message row inflated from a layout with
 * itemMessageMeText ids. It has the same fields as MessageOtherTextViewHolder, so both can be
 * bound the same way.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class MessageMeTextViewHolder extends RecyclerView.ViewHolder
{
    public View mItemView;

    public TextView mTxtMessage;
    public TextView mTxtDate;

    public MessageMeTextViewHolder(View view)
    {
        super(view);
        mItemView = view;

        mTxtMessage = mItemView.findViewById(R.id.itemMessageMeText_txt_message);
        mTxtDate = mItemView.findViewById(R.id.itemMessageMeText_txt_date);
    }
}
