package com.braretor.store.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.braretor.store.R;
import com.braretor.store.global.Mtd;

/**
 * Checks that Google Play services can be used on this device and, when they cannot, asks the
 * user to install or update them from the store.
 */
public class GooglePlayServices {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * True only when Play services are installed, enabled and recent enough.
     */
    public static boolean isGooglePlayServicesSupported(Activity activity) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * A dialog that cannot be dismissed; its button opens the Play services store listing
     * (market: first, the web listing when no store app handles it).
     */
    public static void showUpdateGooglePlayServicesDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        builder.setCancelable(false);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_app, null);
        builder.setView(view);

        TextView txtTitle = view.findViewById(R.id.dialogUpdateApp_txt_title);
        TextView txtMessage = view.findViewById(R.id.dialogUpdateApp_txt_message);
        TextView txtUpdate = view.findViewById(R.id.dialogUpdateApp_txt_update);

        txtTitle.setText(R.string.old_google_services);
        txtMessage.setText(R.string.old_google_services_message);

        txtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mtd.dismissAlert();
                openStoreListing(activity);
            }
        });

        Mtd.showAlert(builder);
    }

    private static void openStoreListing(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLAY_SERVICES_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PLAY_SERVICES_PACKAGE)));
            } catch (ActivityNotFoundException ignored) {
                Mtd.toast(R.string.onFailure, activity);
            }
        }
    }
}
