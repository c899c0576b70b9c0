/*
 * Collects the searching section's views from the activity for other code to update, including a
 * StepProgressBar from the kr.co.prnd library and a time-left row with its text. The lookups run
 * in the constructor, so the activity's layout must already contain these ids or the fields stay
 * null.
 */
package com.braretor.store.viewholder;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretor.store.R;

import kr.co.prnd.StepProgressBar;

public class SheetYalaSearchingVH {

    public ImageView mImgIcon;
    public LinearLayout mLinRoot;
    public LinearLayout mLinTimeLeft;
    public StepProgressBar mProgress;
    public TextView mTxtTimeLeft;
    public TextView mTxtTitle;

    public SheetYalaSearchingVH(Activity activity) {
        mLinRoot = activity.findViewById(R.id.sheetYalaSearching_lin_root);
        mProgress = activity.findViewById(R.id.sheetYalaSearching_progress);
        mTxtTimeLeft = activity.findViewById(R.id.sheetYalaSearching_txt_timeLeft);
        mTxtTitle = activity.findViewById(R.id.sheetYalaSearching_txt_title);
        mImgIcon = activity.findViewById(R.id.sheetYalaSearching_img_icon);
        mLinTimeLeft = activity.findViewById(R.id.sheetYalaSearching_lin_timeLeft);
    }
}
