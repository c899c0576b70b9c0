/*
 * Shows a custom Google Maps info window by splitting a marker's snippet into a title line and a
 * body. The constructor inflates one view, which is reused for every marker, and each call
 * overwrites its two text fields. getInfoWindow and getInfoContents both delegate to getView, so
 * both return the same result.
 */
package com.braretor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.braretor.store.R;
import com.braretor.store.global.Mtd;

public class MapInfoWindowAP implements GoogleMap.InfoWindowAdapter {

    private Context mContext;
    private View mView;
    private TextView mTxtTitle, mTxtBody;

    public MapInfoWindowAP(Context context) {
        mContext = context;
        mView = LayoutInflater.from(mContext).
                inflate(R.layout.lt_map_info_window, null);
        mTxtTitle = mView.findViewById(R.id.ltMapInfoWindow_txt_title);
        mTxtBody = mView.findViewById(R.id.ltMapInfoWindow_txt_body);
    }


    @Override
    public View getInfoWindow(Marker marker) {
        // A non-null result replaces the whole default window frame. For a null marker or an empty
        // snippet this returns null, and the map then asks getInfoContents, which also returns
        // null here.
        return getView(marker);
    }

    private View getView(Marker marker) {
        if (marker != null) {
            String str = marker.getSnippet();
            if (!TextUtils.isEmpty(str)) {
                // The first line becomes the title, and the remaining lines are appended to the
                // Mtd.initString() start value with a blank line between them. For example, the
                // snippet "Shop\nOpen\nFri" gives the title "Shop" and the body "Open", a blank
                // line, then "Fri".
                String[] ary = str.split("\n");
                mTxtTitle.setText(ary[0]);
                String txtBody = Mtd.initString();
                for (int i = 1; i < ary.length; i++) {
                    if (i > 1) {
                        txtBody = txtBody + "\n\n";
                    }
                    txtBody = txtBody + ary[i];
                }
                mTxtBody.setText(txtBody);
                return mView;
            }
        }
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return getView(marker);
    }
}
