/*
 * Holds the rating bar, comment text and date text of one profile rating row. They are looked up
 * once when the holder is built, so an adapter can rebind recycled rows without searching them
 * again.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ProfileRatingCommentViewHolder extends RecyclerView.ViewHolder {

	public View mItemView;

	/**
	 * A MaterialRatingBar from the me.zhanghai library, not the platform RatingBar.
	 */
	public MaterialRatingBar mRatingBar;
	public TextView mTxtComment;
	public TextView mTxtDate;

	public ProfileRatingCommentViewHolder(View itemView) {
		super(itemView);
		mItemView = itemView;
		mTxtDate = mItemView.findViewById(R.id.itemProfileRating_txt_date);
		mTxtComment = mItemView.findViewById(R.id.itemProfileRating_txt_comment);
		mRatingBar = mItemView.findViewById(R.id.itemProfileRating_ratingBar);
	}
}
