/*
 * Holds the meal, notes, quantity and options texts of one picked-item detail row. mTxtOptions is
 * found under an id ending in selections, so a layout edit must keep that id.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class ItemPickDetailsVH extends RecyclerView.ViewHolder
{
    public View mItemView;
    public TextView mTxtMeal,mTxtNotes,mTxtQuantity,mTxtOptions;
    public ItemPickDetailsVH(View view)
    {
        super(view);
        mItemView = view;

        mTxtMeal = mItemView.findViewById(R.id.itemPickDetails_txt_meal);
        mTxtNotes = mItemView.findViewById(R.id.itemPickDetails_txt_notes);
        mTxtQuantity = mItemView.findViewById(R.id.itemPickDetails_txt_quantity);
        mTxtOptions = mItemView.findViewById(R.id.itemPickDetails_txt_selections);
    }
}
