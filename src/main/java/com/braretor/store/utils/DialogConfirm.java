/*
 * Builds and shows a two-button confirmation dialog with an optional title and message. The
 * factory and constructor only store the texts; show inflates the layout, hides the title or
 * message view when its text is empty, wires the positive button to the caller's listener and the
 * negative button to the caller's listener or to a default that just dismisses. The positive
 * listener does not close the dialog by itself, so callers such as CopyMenu and DeleteMenu call
 * Mtd.dismissAlert in it.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braretor.store.R;
import com.braretor.store.global.Mtd;

public class DialogConfirm {

    private String   mTitle;
    private String   mMessage;
    private String   mPositive;
    private String   mNegative;
    private Activity mActivity;

    public static DialogConfirm newInstance(String title,
                                            String message,
                                            String positive,
                                            String negative,
                                            Activity activity) {
        return new DialogConfirm(title, message, positive, negative, activity);
    }

    public DialogConfirm(String title,
                         String message,
                         String positive,
                         String negative,
                         Activity activity) {
        mTitle = title;
        mMessage = message;
        mPositive = positive;
        mNegative = negative;
        mActivity = activity;
    }

    /**
     * Single-listener form: the negative button falls back to the default that only dismisses.
     */
    public void show(View.OnClickListener listener) {
        show(listener, null);
    }

    public void show(View.OnClickListener listenerPositive, View.OnClickListener listenerNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The dialog can be cancelled without pressing either button, in which case neither
        // listener runs.
        builder.setCancelable(true);

        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_confirm, null);

        builder.setView(rootView);

        TextView txtTitle    = rootView.findViewById(R.id.dialogConfirm_txt_title);
        TextView txtMessage     = rootView.findViewById(R.id.dialogConfirm_txt_message);
        TextView txtPositive = rootView.findViewById(R.id.dialogConfirm_txt_positive);
        TextView txtNegative = rootView.findViewById(R.id.dialogConfirm_txt_negative);

        // isEmpty treats null and "" alike, so a missing title or message hides its view instead
        // of leaving a blank line.
        if (!TextUtils.isEmpty(mTitle)) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(mTitle);
        }else{
            txtTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mMessage)) {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(mMessage);
        }else{
            txtMessage.setVisibility(View.GONE);
        }

        txtPositive.setText(mPositive);
        // The caller's listener runs as given; dismissing the dialog is left to it.
        txtPositive.setOnClickListener(listenerPositive);

        // Without a negative listener the button only closes the dialog.
        if (listenerNegative == null) {
            listenerNegative = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mtd.dismissAlert();
                }//CLICK
            };
        }

        txtNegative.setText(mNegative);
        txtNegative.setOnClickListener(listenerNegative);

        Mtd.showAlert(builder);
    }
}
