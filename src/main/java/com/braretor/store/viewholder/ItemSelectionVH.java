/*
 * Holds the name and price texts of one selectable entry, looked up once per holder, so binding a
 * recycled row only sets their text.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class ItemSelectionVH extends RecyclerView.ViewHolder
{
    public View mItemView;

    public TextView mTxtName;
    public TextView mTxtPrice;

    public ItemSelectionVH(View view)
    {
        super(view);
        mItemView = view;

        mTxtName = mItemView.findViewById(R.id.itemSelection_txt_name);
        mTxtPrice = mItemView.findViewById(R.id.itemSelection_txt_price);
    }
}
