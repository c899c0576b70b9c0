/*
 * Lists applied offers as rows, each with the offer's name localized for the activity and its
 * value shown as a deduction. The list is kept by reference from the constructor, so the caller's
 * later changes to it show after a notify call.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.fbmodel.AppliedOffer;
import com.braretor.store.utils.MoneyHP;
import com.braretor.store.viewholder.ItemAppliedOfferVH;

import java.util.List;

public class AppliedOffersAP extends RecyclerView.Adapter<ItemAppliedOfferVH> {

    private Activity mActivity;
    private List<AppliedOffer> mList;

    public AppliedOffersAP(List<AppliedOffer> mList, Activity mActivity) {
        this.mActivity = mActivity;
        this.mList = mList;
    }

    @NonNull
    @Override
    public ItemAppliedOfferVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemAppliedOfferVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_applied_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemAppliedOfferVH holder, int position) {

        AppliedOffer offer = mList.get(position);

        holder.mTxtTitle.setText(offer.getName().localized(mActivity));
        // The minus sign is prepended as text to whatever MoneyHP.strToStr returns for the value;
        // no arithmetic is done on the amount.
        holder.mTxtPrice.setText("-" + MoneyHP.strToStr(offer.getValue()));

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
