/*
 * Builds and shows a one-button information dialog from an optional title, message, icon and
 * button background, all fixed as final fields at construction. show() inflates the layout, fills
 * or hides each view depending on which of those values are null, and hands the builder to
 * Mtd.showAlert. The button closes the dialog through Mtd.dismissAlert, because no reference to
 * the built dialog is kept here.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braretor.store.R;
import com.braretor.store.global.Mtd;

public class DialogInform {

    private final String mTitle;
    private final String mMessage;
    private final Integer mIcon;
    private final Integer mBackground;
    private final Activity mActivity;

    public static DialogInform newInstance(String title, String message, Integer icon, Integer background, Activity activity) {
        return new DialogInform(title, message, icon, background, activity);
    }

    public DialogInform(String title, String message, Integer icon, Integer background, Activity activity) {
        mTitle = title;
        mMessage = message;
        mIcon = icon;
        mBackground = background;
        mActivity = activity;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);

        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_inform, null);
        builder.setView(view);

        TextView txtTitle = view.findViewById(R.id.dialogInform_txt_title);
        TextView txtMessage = view.findViewById(R.id.dialogInform_txt_message);
        ImageView imgIcon = view.findViewById(R.id.dialogInform_img_icon);
        TextView txtPositive = view.findViewById(R.id.dialogInform_txt_positive);

        // A null title hides the title view, while an empty non-null title falls back to the
        // attention string; for example "" shows that string and null shows nothing.
        if (mTitle != null) {
            txtTitle.setText(!TextUtils.isEmpty(mTitle) ? mTitle : mActivity.getString(R.string.attention));
        } else {
            txtTitle.setVisibility(View.GONE);
        }
        if (mMessage != null) {
            txtMessage.setText(mMessage);
        } else {
            txtMessage.setVisibility(View.GONE);
        }
        // A null icon falls back to the done drawable. A null background leaves the button with
        // the background its layout gives it.
        imgIcon.setImageResource(mIcon != null ? mIcon : R.drawable.done_color_512px);
        if (mBackground != null) {
            txtPositive.setBackgroundResource(mBackground);
        }

        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mtd.dismissAlert();
            }
        });

        Mtd.showAlert(builder);
    }
}
