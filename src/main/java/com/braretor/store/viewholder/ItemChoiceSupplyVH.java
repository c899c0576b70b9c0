/*
 * Caches the views of one editable choice group: name and max-select fields, a single or multi
 * radio group, a horizontal list of its items with an add image, and nest, duplicate, visibility
 * and delete texts. The constructor also sets up the item list's layout, so a binder only assigns
 * the adapter and fills in values.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class ItemChoiceSupplyVH extends RecyclerView.ViewHolder
{
    public EditText mEdtName;
    public RadioGroup mRgType;
    public RadioButton mRbSingle;
    public RadioButton mRbMulti;
    public RecyclerView mRecycler;
    public ImageView mImgAddItem;
    public TextView mTxtNest;
    public TextView mTxtDuplicate;
    public TextView mTxtVisibility;
    /**
     * Spelled with a lower-case d, unlike mTxtDelete in ItemChoiceItemSupplyVH; callers must use
     * this exact name.
     */
    public TextView mTxtdelete;
    public EditText mEdtMaxSelect;

    public ItemChoiceSupplyVH(View view)
    {
        super(view);

        mEdtName = view.findViewById(R.id.itemChoiceSupply_edt_name);
        mRgType = view.findViewById(R.id.itemChoiceSupply_radioGroup_type);
        mRbSingle = view.findViewById(R.id.itemChoiceSupply_radioButton_single);
        mRbMulti = view.findViewById(R.id.itemChoiceSupply_radioButton_multi);
        mRecycler = view.findViewById(R.id.itemChoiceSupply_recycler_items);
        mRecycler.setHasFixedSize(true);
        // Built from the row's context and set to horizontal, so a group's items run in one
        // sideways-scrolling line instead of stacking.
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        mRecycler.setLayoutManager(manager);
        mImgAddItem = view.findViewById(R.id.itemChoiceSupply_img_addItem);
        mTxtNest = view.findViewById(R.id.itemChoiceSupply_txt_nest);
        mTxtDuplicate = view.findViewById(R.id.itemChoiceSupply_txt_duplicate);
        mTxtVisibility = view.findViewById(R.id.itemChoiceSupply_txt_visibility);
        mTxtdelete = view.findViewById(R.id.itemChoiceSupply_txt_delete);
        mEdtMaxSelect = view.findViewById(R.id.itemChoiceSupply_edt_maxSelect);
    }
}
