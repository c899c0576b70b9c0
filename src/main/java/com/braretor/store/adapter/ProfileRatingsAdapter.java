/*
 * Shows a profile's ratings as rows with a star bar, an optional comment and a time string, all
 * read from rating.getRating() of each LocalRating. Holders are kept out of recycling while
 * attached to the window.
 */
package com.braretor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.localmodel.LocalRating;
import com.braretor.store.utils.TimeHP;
import com.braretor.store.viewholder.ProfileRatingCommentViewHolder;

import java.util.List;

public class ProfileRatingsAdapter extends RecyclerView.Adapter<ProfileRatingCommentViewHolder> {

    private final Context mContext;
    private List<LocalRating> mList;

    public ProfileRatingsAdapter(List<LocalRating> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public ProfileRatingCommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_profile_rating, null);
        ProfileRatingCommentViewHolder ratingCommentViewHolder = null;
        if (view != null) {
            ratingCommentViewHolder = new ProfileRatingCommentViewHolder(view);
        }
        return ratingCommentViewHolder;
    }

    @Override
    public void onBindViewHolder(ProfileRatingCommentViewHolder viewHolder, int position) {
        LocalRating rating = mList.get(position);

        if (viewHolder == null || rating == null) {
            return;
        }

        // Stars are stored as a string and must parse as a float; for example, "4.5" sets 4.5
        // stars. An empty string leaves the bar at its current value.
        if (!TextUtils.isEmpty(rating.getRating().getStars())) {
            viewHolder.mRatingBar.setRating(Float.parseFloat(rating.getRating().getStars()));
        }
        // Both branches set the visibility, so a rebound holder does not keep the previous row's
        // comment state. An empty comment hides the view.
        if (!TextUtils.isEmpty(rating.getRating().getComment())) {
            viewHolder.mTxtComment.setVisibility(View.VISIBLE);
            viewHolder.mTxtComment.setText(rating.getRating().getComment());
        } else {
            viewHolder.mTxtComment.setVisibility(View.GONE);
        }
        viewHolder.mTxtDate.setText(TimeHP.timeAgo(rating.getRating().getDate(), mContext));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onViewAttachedToWindow(ProfileRatingCommentViewHolder holder) {
        // setIsRecyclable keeps a count, so each false set on attach is paired with a true on
        // detach. A holder is therefore recyclable only while it is off screen.
        holder.setIsRecyclable(false);
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ProfileRatingCommentViewHolder holder) {
        holder.setIsRecyclable(true);
        super.onViewDetachedFromWindow(holder);
    }
}
