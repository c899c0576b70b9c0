/*
 * Blocks the app based on a per-version switch stored in the Realtime Database. checkVersion reads
 * AppVersion/store/<installed version name> once. When that entry is switched off, it shows a
 * full-screen dialog that cannot be cancelled, and whose only action opens the store listing. A
 * missing version name, a snapshot that Mtd.isThisDsOk rejects, or a cancelled read all close
 * every activity in the task through finishAffinity. Dialogs are shown and dismissed through Mtd's
 * shared alert.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.braretor.store.R;
import com.braretor.store.fbmodel.AppVersion;
import com.braretor.store.global.Mtd;

public class AppVersionHelper {

    public static void checkVersion(final Activity activity) {
        // Clears any alert left over from an earlier check before a new one can be shown.
        Mtd.dismissAlert();

        // The installed version name is used directly as the child key under AppVersion/store.
        final String mVersionName = Mtd.getAppVersion(activity);

        if (TextUtils.isEmpty(mVersionName)) {

            Mtd.toast(R.string.missid_info, activity);
            activity.finishAffinity();
            return;
        }


        Mtd.db().child("AppVersion").child("store").child(mVersionName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dsVersion) {

                if (Mtd.isThisDsOk(dsVersion)) {

                    AppVersion version = dsVersion.getValue(AppVersion.class);

                    // A null model and isOn() returning false both trigger the update dialog. The
                    // app continues without a dialog only when isOn() is true.
                    if (version == null || !version.isOn()) {

                        // Passes the stored message when the record exists. Otherwise it passes
                        // null, and showUpdateVersionDialog then uses the default text.
                        showUpdateVersionDialog(version != null ? version.getMessage() : null, activity);
                    }
                } else {

                    Mtd.toast(R.string.missid_info, activity);
                    activity.finishAffinity();
                    return;
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Mtd.toast(R.string.onFailure, activity);
                activity.finishAffinity();
                return;
            }
        });
    }


    public static void showUpdateVersionDialog(String message, final Activity activity) {

        // A null or empty message is replaced with the top_delivery_update_message string.
        if (TextUtils.isEmpty(message)) {

            message = activity.getString(R.string.top_delivery_update_message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The back button and taps outside cannot dismiss the dialog, so the update button is the
        // only way out.
        builder.setCancelable(false);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_app, null);
        builder.setView(view);

        TextView mTxtTitle = view.findViewById(R.id.dialogUpdateApp_txt_title);
        TextView mTxtMessage = view.findViewById(R.id.dialogUpdateApp_txt_message);
        TextView mTxtUpdate = view.findViewById(R.id.dialogUpdateApp_txt_update);

        mTxtMessage.setText(message);

        mTxtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the shared alert before leaving for the store.
                Mtd.dismissAlert();
                launchPlayStore(activity);
            }
        });

        Mtd.showAlert(builder);
    }

    /**
     * Tries the market: scheme first. If no activity handles it, it falls back to the web listing
     * URL. Any other failure is caught by the outer block and only printed, including an
     * ActivityNotFoundException thrown by the fallback.
     */
    public static void launchPlayStore(Activity activity) {

        try {
            final String appPackageName = activity.getPackageName();

            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
