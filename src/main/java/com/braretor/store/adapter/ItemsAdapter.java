/*
 * Shows ItemModel titles in a RecyclerView in either single-choice or multi-choice mode. In single
 * mode a tap reports the item id through IFaceString and highlights the title. In multi mode a tap
 * toggles the id in mListMulti and switches the title between bold primary colour and normal
 * black. mListMain is a copy of the initial items, while mList is the caller's own list object,
 * which setList clears and refills. Callers read the selection back through getListMulti, which
 * returns null in single mode.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.IFaceString;
import com.braretor.store.localmodel.ItemModel;
import com.braretor.store.viewholder.ItemItemVH;

import java.util.ArrayList;
import java.util.List;

public class ItemsAdapter extends RecyclerView.Adapter<ItemItemVH> {

    /**
     * Displayed items; this is the list object passed to the constructor, not a copy.
     */
    private List<ItemModel> mList;
    /**
     * Selected ids in multi mode; stays null in single mode.
     */
    private List<String> mListMulti;
    /**
     * Snapshot of the items given at construction. setList does not touch it, so getMainList keeps
     * returning the initial set.
     */
    private final List<ItemModel> mListMain;
    private Activity mActivity;
    private IFaceString mIFaceString;
    private boolean mIsMulti;

    public ItemsAdapter(List<ItemModel> list, Activity activity, boolean isMulty, List<String> selectedIds, IFaceString iFaceString) {
        mActivity = activity;
        mIFaceString = iFaceString;
        mListMain = new ArrayList<>();
        mListMain.addAll(list);
        mList = list;
        mIsMulti = isMulty;
        if (isMulty) {
            mListMulti = new ArrayList<>();
            // Only preselected ids that exist among the given items are kept, which drops stale
            // ids. A duplicate id in selectedIds is added twice.
            if (selectedIds != null && selectedIds.size() > 0) {
                for (String s : selectedIds) {
                    boolean inList = false;
                    // Every item is scanned for each id, so 3 ids against 50 items makes 150
                    // comparisons.
                    for (ItemModel itemModel : mListMain) {
                        if (itemModel.getId().equals(s)) inList = true;
                    }
                    if (inList) {
                        mListMulti.add(s);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public ItemItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemItemVH(LayoutInflater.from(mActivity).inflate(R.layout.item_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemItemVH holder, int position) {
        final ItemModel model = mList.get(position);
        // Rows whose model fails Mtd.isThisItemOk get no title and no click listener.
        if (Mtd.isThisItemOk(model)) {
            if (holder != null) {
                // Marking the holder non-recyclable keeps it from being reused for another
                // position, so its highlight styling is not carried over to a different item.
                holder.setIsRecyclable(false);
                if (!TextUtils.isEmpty(model.getTitle())) {
                    holder.mTxtTitle.setText(model.getTitle());
                }

                if (mIsMulti) {
                    // Preselected rows are highlighted at bind time. No deselect call is made
                    // here, so unselected rows keep the layout's default styling.
                    if (mListMulti.contains(model.getId())) {
                        selectText(holder.mTxtTitle);
                    }
                }

                holder.mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single mode reports the tapped id and highlights that title; rows
                        // highlighted earlier are not reset here.
                        if (!mIsMulti) {
                            mIFaceString.onAction(model.getId());
                            selectText(holder.mTxtTitle);
                        } else {
                            // Toggle: an id already in mListMulti is removed and its title
                            // reverts; otherwise it is added and highlighted. remove(Object) drops
                            // only the first match, so a preselected id held twice needs two taps
                            // to clear.
                            if (mListMulti.contains(model.getId())) {
                                mListMulti.remove(model.getId());
                                deSelectText(holder.mTxtTitle);
                            } else {
                                mListMulti.add(model.getId());
                                selectText(holder.mTxtTitle);
                            }
                        }
                    }
                });


            }
        }
    }

    private void selectText(TextView txt) {
        txt.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        // The font is loaded from the assets folder on every call.
        Typeface font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/font_3.ttf");
        txt.setTypeface(font, Typeface.BOLD);
    }

    private void deSelectText(TextView txt) {
        txt.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
        Typeface font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/font_3.ttf");
        txt.setTypeface(font, Typeface.NORMAL);
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    public List<ItemModel> getMainList() {
        return mListMain;
    }

    public void setList(List<ItemModel> mList) {
        // Clears and refills the list object held in mList, which is the caller's original list,
        // and then redraws every row.
        this.mList.clear();
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    public List<String> getListMulti() {
        return mListMulti;
    }

}
