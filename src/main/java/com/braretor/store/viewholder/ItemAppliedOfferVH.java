/*
 * Holds the title and price texts of one applied-offer row; both are final, so they are set only
 * here, and each bind just updates their text.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

public class ItemAppliedOfferVH extends RecyclerView.ViewHolder
{
    public final TextView mTxtTitle;
    public final TextView mTxtPrice;

    public ItemAppliedOfferVH(View view)
    {
        super(view);

        mTxtTitle = view.findViewById(R.id.itemAppliedOffer_txt_title);
        mTxtPrice = view.findViewById(R.id.itemAppliedOffer_txt_price);
    }
}
