/*
 * Shows each WorkArea as a row with its area text, and a tap on a row passes that area's id to an
 * OnAreaSelected listener. The listener is the RecyclerView's context, taken when the adapter is
 * attached, so taps only reach it after onAttachedToRecyclerView has run. The list passed to the
 * constructor is held as given, and its size and items are read on each bind. A row whose area
 * fails Mtd.isThisWorkAreaOk stays blank and cannot be tapped, and a tap on an area with no id
 * shows a toast instead.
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

import java.util.List;

@SuppressWarnings("unused")
public class WorkAreaRegisterAdapter extends RecyclerView.Adapter<WorkAreaItemViewHolder> {

    private List<WorkArea> mList;
    private Activity mActivity;
    /**
     * Set only in onAttachedToRecyclerView; it stays null if the RecyclerView's context does not
     * implement OnAreaSelected.
     */
    private OnAreaSelected mOnAreaSelected;

    public WorkAreaRegisterAdapter(final List<WorkArea> list,
                                   final Activity activity) {
        mActivity = activity;
        mList = list;
    }

    @NonNull
    @Override
    public WorkAreaItemViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup,
                                                     final int i) {
        return new WorkAreaItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_work_area,
                        viewGroup,
                        false));
    }

    @Override
    public void onBindViewHolder(@NonNull final WorkAreaItemViewHolder workAreaItemViewHolder,
                                 final int i) {
        // The text and click listener are reset first, so a row whose area fails
        // Mtd.isThisWorkAreaOk (no area text) keeps nothing from an earlier binding.
        final WorkArea workArea = mList.get(i);
        workAreaItemViewHolder.mTxtArea.setText("");
        workAreaItemViewHolder.mItemView.setOnClickListener(null);
        if (!Mtd.isThisWorkAreaOk(workArea)
                || workAreaItemViewHolder == null) {
            return;
        }

        // An area with empty text keeps the empty string set by the reset above.
        if (!TextUtils.isEmpty(workArea.getArea())) {
            workAreaItemViewHolder.mTxtArea.setText(workArea.getArea());
        }

        workAreaItemViewHolder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area is checked again when tapped, and an empty id leads to the missid_info
                // toast rather than the listener.
                if (Mtd.isThisWorkAreaOk(workArea) && !TextUtils.isEmpty(workArea.getId())) {
                    mOnAreaSelected.onSelected(workArea.getId());
                } else {
                    Mtd.toast(R.string.missid_info, mActivity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        try {
            // The cast fails when the hosting context is not an OnAreaSelected; the exception is
            // printed and the listener stays unset.
            mOnAreaSelected = (OnAreaSelected) recyclerView.getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
