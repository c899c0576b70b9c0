package com.braretor.store.sheet;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretor.store.R;

/**
 * Looks up the Yala section's system tabs (area and distance) in the activity's content, so the
 * activity must already have set a layout that includes yala_home.
 */
public class SheetYalaVH {

    public LinearLayout mLinYalaSystems;
    public TextView mTxtYalaA;
    public TextView mTxtYalaB;

    public SheetYalaVH(Activity activity) {
        // The row holding both tabs; YalaHome shows it only when both systems are enabled.
        mLinYalaSystems = activity.findViewById(R.id.sheetYala_lin_yalaSystems);
        mTxtYalaA = activity.findViewById(R.id.sheetYala_txt_yalaA);
        mTxtYalaB = activity.findViewById(R.id.sheetYala_txt_yalaB);
    }
}
