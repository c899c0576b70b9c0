/*
 * Shows the name of each ReadableSelection.Item in a RecyclerView list, one text view per row.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.localmodel.ReadableSelection;
import com.braretor.store.viewholder.ItemSelectionVH;

import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<ItemSelectionVH> {
    /**
     * Held by reference from the constructor, so the caller's changes to the list show up through
     * getItemCount and binding.
     */
    private List<ReadableSelection.Item> mList;
    private Activity mActivity;

    public SelectionAdapter(List<ReadableSelection.Item> list, Activity activity) {
        this.mList = list;
        this.mActivity = activity;
    }

    @Override
    public ItemSelectionVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemSelectionVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemSelectionVH holder, int position) {
        ReadableSelection.Item item = mList.get(position);
        // A null entry binds as a blank row instead of being skipped.
        if (item == null) {
            holder.mTxtName.setText("");
            return;
        }

        // An empty name clears the text, so a recycled holder never shows the previous item's name.
        if (!TextUtils.isEmpty(item.name)) {
           holder.mTxtName.setText(item.name);
        } else {
           holder.mTxtName.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // The count includes null entries, which appear as blank rows.
        return mList.size();
    }


}
