/*
 * Lists work areas for editing and reports the chosen area's id to a WorkAreaEditListener given in
 * the constructor. Tapping a valid area that has an id sends the id and switches the
 * ProgressRelativeLayout to a selected state showing the area's name and a "change" button.
 * Pressing that button sends Mtd.initString() to mark the choice as cleared and brings the list
 * back.
 */
package com.braretor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.fbmodel.WorkArea;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.WorkAreaEditListener;
import com.braretor.store.viewholder.WorkAreaItemViewHolder;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.List;

public class WorkAreaEditAdapter extends RecyclerView.Adapter<WorkAreaItemViewHolder> {

    private List<WorkArea> mList;
    private Context mActivity;
    private RecyclerView mRecycler;
    /**
     * Receives every selection and clearing; it comes from the constructor, so it is ready before
     * the first bind.
     */
    private WorkAreaEditListener mWorkAreaEditListener;
    private ProgressRelativeLayout mProgress;

    public WorkAreaEditAdapter(List<WorkArea> mList, RecyclerView mRecycler, ProgressRelativeLayout mProgress, Context mActivity, WorkAreaEditListener mWorkAreaEditListener) {
        this.mActivity = mActivity;
        this.mList = mList;
        this.mRecycler = mRecycler;
        this.mProgress = mProgress;
        this.mWorkAreaEditListener = mWorkAreaEditListener;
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
        // neither its old text nor its old click listener.
        if (!Mtd.isThisWorkAreaOk(workArea)) {
            holder.mTxtArea.setText("");
            holder.mItemView.setOnClickListener(null);
            return;
        }
        if (holder == null) return;

        if (!TextUtils.isEmpty(workArea.getArea()))
            holder.mTxtArea.setText(workArea.getArea());

        // The area is checked again when tapped, and an area without an id gives a missing-info
        // toast and no callback.
        holder.mItemView.setOnClickListener(view -> {
            if (!Mtd.isThisWorkAreaOk(workArea)
                    || TextUtils.isEmpty(workArea.getId())){
                Mtd.toast(R.string.missid_info, mActivity);
                return;
            }

            mWorkAreaEditListener.onChangedListener(workArea.getId());
            showSelected(workArea);
        });
    }

    private void showSelected(WorkArea workArea) {
        // The error state serves as the "selected" screen, with a done icon, the area name as
        // title and no description.
        mProgress.showError(R.drawable.done_color_512px,
                workArea.getArea(), null,
                mActivity.getString(R.string.change), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mtd.initString() is sent as the cleared value before the list reappears
                        // for a new choice.
                        mWorkAreaEditListener.onChangedListener(Mtd.initString());
                        mProgress.showContent();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
