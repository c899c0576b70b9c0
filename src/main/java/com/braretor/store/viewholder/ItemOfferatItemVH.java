/*
 * Caches the views of one offer item row: a root layout, a title, drag and delete images, and a
 * visibility switch from the switchbutton library.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.iielse.switchbutton.SwitchView;
import com.braretor.store.R;

public class ItemOfferatItemVH extends RecyclerView.ViewHolder
{
    public View mItemView;

    /**
     * Typed as LinearLayout although its name says frame; the layout must hold a LinearLayout
     * under this id, or the assignment throws ClassCastException.
     */
    public LinearLayout mFrameRoot;
    public TextView mTxtTitle;
    public ImageView mImgDrag,mImgDelete;
    public SwitchView mSwtVisibility;

    public ItemOfferatItemVH(View view)
    {
        super(view);
        mItemView = view;

        mFrameRoot = mItemView.findViewById(R.id.itemOfferatItem_frame_root);
        mTxtTitle = mItemView.findViewById(R.id.itemOfferatItem_txt_title);
        mImgDrag = mItemView.findViewById(R.id.itemOfferatItem_img_drag);
        mImgDelete = mItemView.findViewById(R.id.itemOfferatItem_img_delete);
        mSwtVisibility = mItemView.findViewById(R.id.itemOfferatItem_swt_visibility);
    }
}
