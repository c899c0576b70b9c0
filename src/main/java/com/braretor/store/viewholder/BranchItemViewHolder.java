/*
 * Caches the views of one branch row for a RecyclerView adapter: name, address and work-area
 * texts, favourite and edit images, the mTxtYala text and a root layout. Each lookup runs once per
 * holder, so rebinding a recycled row only updates these views.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class BranchItemViewHolder extends RecyclerView.ViewHolder
{
    public View mItemView;

    public TextView mTxtName;
    public TextView mTxtAddress;
    public TextView mTxtArea;
    public ImageView mImgFav,mImgEdit;
    public TextView mTxtYala;
    public LinearLayout mLinRoot;

    public BranchItemViewHolder(View view)
    {
        super(view);
        mItemView = view;

        mTxtName = mItemView.findViewById(R.id.branchItem_txt_name);
        mTxtAddress = mItemView.findViewById(R.id.branchItem_txt_address);
        mTxtArea = mItemView.findViewById(R.id.branchItem_txt_workArea);
        mImgFav = mItemView.findViewById(R.id.branchItem_img_fav);
        mImgEdit = mItemView.findViewById(R.id.branchItem_img_edit);
        mTxtYala = mItemView.findViewById(R.id.branchItem_txt_yala);
        // Found under an id with the itemBranch prefix rather than the branchItem prefix used
        // above, so a layout edit must keep this exact id.
        mLinRoot = mItemView.findViewById(R.id.itemBranch_lin_root);
    }
}
