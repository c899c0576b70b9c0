/*
 * Keeps the single area text view of one work area list row. It is found once per holder, so
 * rebinding a recycled row only sets its text.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class WorkAreaItemViewHolder extends RecyclerView.ViewHolder {

	public View mItemView;
	public TextView mTxtArea;

	public WorkAreaItemViewHolder(View itemView) {
		super(itemView);
		mItemView = itemView;
		mTxtArea = mItemView.findViewById(R.id.workAreaItem_txt_area);
	}
}
