/*
 * Shows the name of each CartItem in a read-only RecyclerView list.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.fbmodel.CartItem;
import com.braretor.store.viewholder.ItemPickDetailsVH;

import java.util.ArrayList;
import java.util.List;

public class PickDetailsAdapter extends RecyclerView.Adapter<ItemPickDetailsVH> {
    private List<CartItem> mItems;
    private Activity mActivity;
    private List<CartItem> mList;

    public PickDetailsAdapter(List<CartItem> items, Activity activity) {
        this.mActivity = activity;
        mItems = items;

        // Copies the items into mList at construction, so later changes to the caller's list are
        // not shown; mItems still refers to the caller's list.
        mList = new ArrayList<>();
        mList.addAll(mItems);
    }

    @Override
    public ItemPickDetailsVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemPickDetailsVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_details, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemPickDetailsVH holder, int position) {
        CartItem cartItem = mList.get(position);
        // A null entry leaves the row's text as it was inflated.
        if (cartItem == null) {
            return;
        }

        holder.mTxtMeal.setText(cartItem.getName());
    }

    @Override
    public int getItemCount() {
        // The count comes from the copy made in the constructor.
        return mList.size();
    }
}
