/*
 * Caches the views of one added choice-group row: a menu image, name, type and position texts, a
 * nest layout with two position fields and an edit image, a content layout and a nested list. The
 * nested list gets a horizontal linear layout here, so a group's items lie side by side and scroll
 * sideways.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class ItemChoiceAddedVH extends RecyclerView.ViewHolder
{
    public View mItemView;

    public ImageView mImgMenu;
    public TextView mTxtGroupName;
    public TextView mTxtGroupType;
    public TextView mTxtPosition;
    public LinearLayout mLinNest;
    public EditText mEdtNestChoicePosition;
    public EditText mEdtNestItemPosition;
    public ImageView mImgEditNest;
    public RecyclerView mRecycler;
    public LinearLayout mLinContent;

    public ItemChoiceAddedVH(View view)
    {
        super(view);
        mItemView = view;

        mImgMenu = mItemView.findViewById(R.id.itemChoiceAdded_img_menu);
        mTxtGroupName = mItemView.findViewById(R.id.itemChoiceAdded_txt_groupTitle);
        mTxtGroupType = mItemView.findViewById(R.id.itemChoiceAdded_txt_groupType);
        mTxtPosition = mItemView.findViewById(R.id.itemChoiceAdded_txt_choicePosition);
        mLinNest = mItemView.findViewById(R.id.itemChoiceAdded_lin_nest);
        mEdtNestChoicePosition = mItemView.findViewById(R.id.itemChoiceAdded_edt_nest_choicePosition);
        mEdtNestItemPosition = mItemView.findViewById(R.id.itemChoiceAdded_edt_nest_itemPosition);
        mImgEditNest = mItemView.findViewById(R.id.itemChoiceAdded_img_editNest);

        // The inner list belongs to this row, and holders are recycled, so an adapter set on it
        // during binding replaces whatever the previously bound item used.
        mRecycler = mItemView.findViewById(R.id.itemChoiceAdded_recycler);
        // Tells the inner list that its size does not change with its content, so adapter updates
        // avoid a full re-layout of the row.
        mRecycler.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mItemView.getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        mRecycler.setLayoutManager(manager);

        mLinContent = mItemView.findViewById(R.id.itemChoiceAdded_lin_content);
    }
}
