/*
 * Caches the back image and title text of a simple action bar in an activity. The activity's
 * content view must already be set, or findViewById returns null and both fields stay null.
 */
package com.braretor.store.viewholder;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretor.store.R;

public class ActionBarSimpleVH
{
    public ImageView mImgBack;
    public TextView mTxtTitle;

    public ActionBarSimpleVH(Activity activity)
    {
        mImgBack = activity.findViewById(R.id.ltActionBarSimple_img_back);
        mTxtTitle = activity.findViewById(R.id.ltActionBarSimple_txt_title);
    }
}
