/*
 * Holds one item row's title text and status switch. The switch is a SwitchView from the
 * switchbutton library rather than a platform switch, so its state is read and set through that
 * class.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.iielse.switchbutton.SwitchView;
import com.braretor.store.R;

public class ItemItemVH extends RecyclerView.ViewHolder
{
    public View mItemView;

    public TextView mTxtTitle;
    public SwitchView mSwtStatus;

    public ItemItemVH(View view)
    {
        super(view);
        mItemView = view;

        mTxtTitle = mItemView.findViewById(R.id.itemItem_txt_title);
        mSwtStatus = mItemView.findViewById(R.id.itemItem_swt_status);
    }
}
