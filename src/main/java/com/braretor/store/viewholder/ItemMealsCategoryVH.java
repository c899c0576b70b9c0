/*
 * Holds the single category text of one meal-category row, found under an itemNewMealsCategory id
 * that the inflated layout must contain.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class ItemMealsCategoryVH extends RecyclerView.ViewHolder
{
    public View mItemView;

    public TextView mTxtCategory;

    public ItemMealsCategoryVH(View view)
    {
        super(view);
        mItemView = view;

        mTxtCategory = mItemView.findViewById(R.id.itemNewMealsCategory_txt_category);
    }
}
