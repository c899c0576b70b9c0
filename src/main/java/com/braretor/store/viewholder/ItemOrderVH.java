/*
 * Caches the views of one order row: a frame root and a linear root, a button bar layout, body and
 * status texts, add, cancel, call, chat, tracking and details texts, a check box and a rate-driver
 * button. Everything is looked up once here, so binding a recycled row only changes content and
 * visibility.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class ItemOrderVH extends RecyclerView.ViewHolder
{
    public View mItemView;

    /**
     * Final, unlike the other fields, so it is assigned only in this constructor and cannot be
     * replaced later.
     */
    public final FrameLayout mFrmRoot;
    public LinearLayout mLinRoot;
    public LinearLayout mLinButtons;
    public TextView mTxtBody;
    public TextView mTxtStatus;
    public TextView mTxtAddOrder;
    public TextView mTxtCancelOrder;
    public TextView mTxtCall;
    public TextView mTxtChat;
    public TextView mTxtTracking;
    public TextView mTxtTaskDetails;
    public CheckBox  checkBox;
    public Button btnRateDriver;

    public ItemOrderVH(View view)
    {
        super(view);

        mItemView = view;
        mFrmRoot = mItemView.findViewById(R.id.itemOrder_frm_root);
        mLinRoot = mItemView.findViewById(R.id.itemOrder_lin_root);
        mLinButtons = mItemView.findViewById(R.id.itemOrder_lin_buttons);
        mTxtBody = mItemView.findViewById(R.id.itemOrder_txt_body);
        mTxtStatus = mItemView.findViewById(R.id.itemOrder_txt_status);
        mTxtAddOrder = mItemView.findViewById(R.id.itemOrder_txt_add);
        mTxtCancelOrder = mItemView.findViewById(R.id.itemOrder_txt_cancel);
        mTxtCall = mItemView.findViewById(R.id.itemOrder_txt_call);
        mTxtChat = mItemView.findViewById(R.id.itemOrder_txt_chat);
        mTxtTracking = mItemView.findViewById(R.id.itemOrder_txt_tracking);
        mTxtTaskDetails = mItemView.findViewById(R.id.itemOrder_txt_details);
        // These two ids lack the itemOrder prefix; any layout inflated for this holder must still
        // provide them under exactly these names.
        checkBox=mItemView.findViewById(R.id.checkbox);
        btnRateDriver=mItemView.findViewById(R.id.btnRateDriver);

    }
}
