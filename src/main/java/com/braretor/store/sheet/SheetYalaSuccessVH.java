package com.braretor.store.sheet;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretor.store.R;

/**
 * Looks up the panel shown after a Yala order was created; the activity's layout must already
 * include it.
 */
public class SheetYalaSuccessVH {

    public LinearLayout mLinRoot;
    public TextView mTxtBranch;
    public TextView mTxtAdd;
    public TextView mTxtSubmit;

    public SheetYalaSuccessVH(Activity activity) {
        mLinRoot = activity.findViewById(R.id.sheetYalaSuccess_lin_root);
        // Receives the name of the branch the order was made for.
        mTxtBranch = activity.findViewById(R.id.sheetYalaSuccess_txt_branch);
        mTxtAdd = activity.findViewById(R.id.sheetYalaSuccess_txt_addOrder);
        mTxtSubmit = activity.findViewById(R.id.sheetYalaSuccess_txt_submit);
    }
}
