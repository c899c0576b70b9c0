/*
 * Caches the text views of one order statement list row so a RecyclerView adapter can fill bill
 * number, time, value, level, driver, branch, buyer region and the mTxtNom view without searching
 * the row again each time it is rebound. The constructor does every lookup once, against the
 * inflated row.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class OrderStatementItemViewHolder extends RecyclerView.ViewHolder {

	public View mItemView;
	public TextView mTxtBillNumber;
	public TextView mTxtOrderTime;
	public TextView mTxtBillValue;
	public TextView mTxtOrderLevel;
	public TextView mTxtDriverName;
	public TextView mTxtBranch;
	public TextView mTxtBuyerRegion;
	public TextView mTxtNom;

	/**
	 * itemView must be inflated from the layout that holds these ids, because findViewById returns
	 * null for any id it cannot find and the field would then stay null.
	 */
	public OrderStatementItemViewHolder(View itemView) {
		super(itemView);
		mItemView = itemView;
		mTxtBillNumber = mItemView.findViewById(R.id.orderStatementItem_txt_billNumber);
		mTxtOrderTime = mItemView.findViewById(R.id.orderStatementItem_txt_orderTime);
		mTxtBillValue = mItemView.findViewById(R.id.orderStatementItem_txt_billValue);
		mTxtOrderLevel = mItemView.findViewById(R.id.orderStatementItem_txt_orderLevel);
		mTxtDriverName = mItemView.findViewById(R.id.orderStatementItem_txt_driver);
		mTxtBranch = mItemView.findViewById(R.id.orderStatementItem_txt_branch);
		mTxtBuyerRegion = mItemView.findViewById(R.id.orderStatementItem_txt_buyerRegion);
		mTxtNom = mItemView.findViewById(R.id.orderStatementItem_txt_orderNom);
	}
}
