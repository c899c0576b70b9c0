/*
 * Holds the shared action bar's image buttons and title, looked up once from the activity's layout
 * so screens can set listeners and visibility on these public fields directly.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretor.store.R;

public class ActionBarVH {

    private Activity mActivity;

    public ImageView mImgHome, mImgMyOrders, mImgRefresh, mImgBack, mImgDisplay;
    public TextView mTxtTitle;

    public ActionBarVH(Activity mActivity) {
        this.mActivity = mActivity;

        mImgHome = mActivity.findViewById(R.id.actionBar_img_home);
        mImgMyOrders = mActivity.findViewById(R.id.actionBar_img_myOrders);
        mImgRefresh = mActivity.findViewById(R.id.actionBar_img_refresh);
        mImgBack = mActivity.findViewById(R.id.actionBar_img_back);
        mTxtTitle = mActivity.findViewById(R.id.actionBar_txt_title);
        mImgDisplay = mActivity.findViewById(R.id.actionBar_img_display);
    }
}
