/*
 * Shows a non-cancelable loading dialog built from dialog_progress with the transparent dialog
 * style. It keeps the dialog in the shared static Var.mAlertLoading, so showing a new one first
 * dismisses and drops the previous one. Every step swallows its exceptions, so a failure leaves no
 * dialog rather than crashing.
 */
package com.braretor.store.utils;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.braretor.store.R;
import com.braretor.store.global.Var;

public class ProgressDialog {

    private Context mContext;

    public ProgressDialog(Context context) {
        this.mContext = context;
    }

    public void show() {
        try {

            AlertDialog.Builder builder = new  AlertDialog.Builder(mContext, R.style.DialogTransparent);
            builder.setCancelable(false);
            builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null));

            showLoading(builder);
        } catch (Exception ignored) {
        }
    }

    private void showLoading(AlertDialog.Builder builder) {
        // Dismisses and nulls any earlier dialog so this class never holds two loading dialogs at
        // once.
        dismissLoading();
        if (Var.mAlertLoading != null) {
            try {
                Var.mAlertLoading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Var.mAlertLoading = null;
        }
        try {

            Var.mAlertLoading = builder.create();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // If create failed, the field is null and this call throws; the catch swallows it.
            Var.mAlertLoading.show();
        } catch (Exception ignored) {
        }
    }

    private void dismissLoading() {
        if (Var.mAlertLoading != null) {
            try {
                Var.mAlertLoading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
