/*
 * Caches every view of one task row: a root layout, id, branch, driver, date, price and rating
 * texts, and action texts for adding or cancelling an order, calling, chat, tracking,
 * mTxtReception, mTxtYala, details and ready. All are found once here, so binding a recycled row
 * only changes text and visibility.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class ItemTaskLevelVH extends RecyclerView.ViewHolder
{
    public View mItemView;

    public LinearLayout mLinRoot;
    public TextView mTxtTaskId;
    public TextView mTxtBranch;
    public TextView mTxtDriver;
    public TextView mTxtDate;
    public TextView mTxtPrice;
    public TextView mTxtRating;
    public TextView mTxtAddOrder;
    public TextView mTxtCancelOrder;
    public TextView mTxtCall;
    public TextView mTxtChat;
    public TextView mTxtTracking;
    public TextView mTxtReception;
    public TextView mTxtYala;
    public TextView mTxtTaskDetails;
    public TextView mTxtReady;

    public ItemTaskLevelVH(View view)
    {
        super(view);
        mItemView = view;

        mLinRoot = mItemView.findViewById(R.id.itemTaskLevel_lin_root);
        mTxtTaskId = mItemView.findViewById(R.id.itemTaskLevel_txt_taskId);
        mTxtBranch = mItemView.findViewById(R.id.itemTaskLevel_txt_branch);
        mTxtDriver = mItemView.findViewById(R.id.itemTaskLevel_txt_driver);
        mTxtDate = mItemView.findViewById(R.id.itemTaskLevel_txt_date);
        mTxtPrice = mItemView.findViewById(R.id.itemTaskLevel_txt_price);
        mTxtRating = mItemView.findViewById(R.id.itemTaskLevel_txt_rating);
        // From here on the ids use the itemTaskLLevel prefix with a double L, while the ones above
        // and mTxtReady use itemTaskLevel; each lookup must match the layout's spelling, or it
        // returns null.
        mTxtAddOrder = mItemView.findViewById(R.id.itemTaskLLevel_txt_addOrder);
        mTxtCancelOrder = mItemView.findViewById(R.id.itemTaskLLevel_txt_cancelOrder);
        mTxtCall = mItemView.findViewById(R.id.itemTaskLLevel_txt_call);
        // This id ends in Chat with a capital C, unlike the lower-case suffixes around it.
        mTxtChat = mItemView.findViewById(R.id.itemTaskLLevel_txt_Chat);
        mTxtTracking = mItemView.findViewById(R.id.itemTaskLLevel_txt_tracking);
        // mTxtReception is found under the id ending in see, so searching the layout for a
        // reception id finds nothing.
        mTxtReception = mItemView.findViewById(R.id.itemTaskLLevel_txt_see);
        mTxtYala = mItemView.findViewById(R.id.itemTaskLLevel_txt_yala);
        mTxtTaskDetails = mItemView.findViewById(R.id.itemTaskLLevel_txt_taskDetails);
        mTxtReady = mItemView.findViewById(R.id.itemTaskLevel_txt_ready);
    }
}
