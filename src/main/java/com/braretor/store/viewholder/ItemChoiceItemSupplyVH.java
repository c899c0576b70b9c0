/*
 * Holds the views of one editable choice item: name and price fields plus visibility and delete
 * texts. Because holders are recycled, a text watcher added to a field during binding stays on it
 * unless it is removed before the next bind.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class ItemChoiceItemSupplyVH extends RecyclerView.ViewHolder
{
    public TextView mTxtVisibility;
    public TextView mTxtDelete;
    public EditText mEdtName;
    public EditText mEdtPrice;

    public ItemChoiceItemSupplyVH(View view)
    {
        super(view);

        mTxtVisibility = view.findViewById(R.id.itemChoiceItemSupply_txt_visibility);
        mTxtDelete = view.findViewById(R.id.itemChoiceItemSupply_txt_delete);
        mEdtName = view.findViewById(R.id.itemChoiceItemSupply_txt_name);
        mEdtPrice = view.findViewById(R.id.itemChoiceItemSupply_txt_price);
    }
}
