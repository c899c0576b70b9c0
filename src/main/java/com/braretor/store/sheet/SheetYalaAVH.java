package com.braretor.store.sheet;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;

/**
 * Looks up the Yala A panel (branch search, vehicle choice and branch list) in the activity's
 * content tree; build it after setContentView, or every field is null.
 */
public class SheetYalaAVH {

    public LinearLayout mLinRoot;
    public EditText mEdtSearch;
    public RadioGroup mRGVehicle;
    public RecyclerView mRecycler;

    public SheetYalaAVH(Activity activity) {
        mLinRoot = activity.findViewById(R.id.sheetYalaA_lin_root);
        mEdtSearch = activity.findViewById(R.id.sheetYalaA_edt_search);
        mRGVehicle = activity.findViewById(R.id.sheetYalaA_radioGroup_vehicle);
        mRecycler = activity.findViewById(R.id.sheetYalaA_recycler);
        // The branch adapter is attached later by YalaHome; the list needs a layout manager
        // before it can show any row.
        mRecycler.setLayoutManager(new LinearLayoutManager(activity));
    }
}
