/*
 * Lists work areas as tappable rows and reports the chosen one to the hosting context through
 * OnAreaSelected. Tapping a valid area with an id sends its id and switches the
 * ProgressRelativeLayout to a selected state that shows the area's name and a "change" button.
 * Pressing that button reports Mtd.initString() as the cleared choice and shows the list again.
 * The listener is taken in onAttachedToRecyclerView, so it must be attached before any tap.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.fbmodel.WorkArea;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.OnAreaSelected;
import com.braretor.store.viewholder.WorkAreaItemViewHolder;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.List;

public class WorkAreaAdapter extends RecyclerView.Adapter<WorkAreaItemViewHolder> {

    private List<WorkArea> mList;
    private Activity mActivity;
    /**
     * Set only in onAttachedToRecyclerView, from the RecyclerView's context.
     */
    private OnAreaSelected mOnAreaSelected;
    private RecyclerView mRecycler;
    private ProgressRelativeLayout mProgress;

    public WorkAreaAdapter(List<WorkArea> mList, RecyclerView mRecycler, ProgressRelativeLayout mProgress, Activity mActivity) {
        this.mActivity = mActivity;
        this.mList = mList;
        this.mRecycler = mRecycler;
        this.mProgress = mProgress;
    }

    @NonNull
    @Override
    public WorkAreaItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WorkAreaItemViewHolder(
                LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_work_area, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WorkAreaItemViewHolder holder, int position) {
        WorkArea workArea = mList.get(position);
        // An invalid area (one without area text) gets an empty row, so a recycled holder keeps
        // neither the text nor the click listener of its previous item.
        if (!Mtd.isThisWorkAreaOk(workArea)) {
            holder.mTxtArea.setText("");
            holder.mItemView.setOnClickListener(null);
            return;
        }
        if (holder == null) return;

        if (!TextUtils.isEmpty(workArea.getArea()))
            holder.mTxtArea.setText(workArea.getArea());

        // Validity and id are checked again at tap time; an area without an id gives a
        // missing-info toast and selects nothing.
        holder.mItemView.setOnClickListener(view -> {
            if (!Mtd.isThisWorkAreaOk(workArea)
                    || TextUtils.isEmpty(workArea.getId())){
                Mtd.toast(R.string.missid_info, mActivity);
                return;
            }

            mOnAreaSelected.onSelected(workArea.getId());
            showSelected(workArea);
        });
    }

    private void showSelected(WorkArea workArea) {
        // The error state is used as the "selected" screen, with a done icon, the area name as
        // title and no description.
        mProgress.showError(R.drawable.done_color_512px,
                workArea.getArea(), null,
                mActivity.getString(R.string.change), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reporting Mtd.initString() tells the host that the selection was cleared
                        // before the list is shown again.
                        mOnAreaSelected.onSelected(Mtd.initString());
                        mProgress.showContent();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * If the context does not implement OnAreaSelected, the failed cast is caught and printed and
     * the listener stays unset.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        try {
            mOnAreaSelected = (OnAreaSelected) recyclerView.getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
