/*
 * Caches the code, zone and price text views of one zone price row. An adapter creates one holder
 * per inflated row and, when binding, only writes text into these fields.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class ZonePriceViewHolder extends RecyclerView.ViewHolder {

	public View mItemView;

	public TextView mTxtCode;
	public TextView mTxtZone;
	public TextView mTxtPrice;

	public ZonePriceViewHolder(View itemView) {
		super(itemView);
		mItemView = itemView;
		mTxtCode = mItemView.findViewById(R.id.zonePriceItem_txt_code);
		mTxtZone = mItemView.findViewById(R.id.zonePriceItem_txt_zone);
		mTxtPrice = mItemView.findViewById(R.id.zonePriceItem_txt_price);
	}
}
