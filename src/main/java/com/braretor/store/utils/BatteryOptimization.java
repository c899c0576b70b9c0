/*
 * Checks two power settings and blocks the app until they are dealt with. For battery
 * optimization, it first asks the system to exempt this package. Only if no screen can handle that
 * request does it show a dialog asking the user to do it by hand. For battery saver, it shows a
 * warning. Both dialogs cannot be cancelled, and their single button closes every activity in the
 * task, so the user must change the setting and reopen the app.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.braretor.store.R;
import com.braretor.store.global.Mtd;

public class BatteryOptimization {

    public static boolean isBatteryOptimizationEnabled(Activity activity) {

        final String packageName = activity.getPackageName();

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        if (powerManager.isIgnoringBatteryOptimizations(packageName)) {

            return false; // battery optimization is disabled for this app
        }

        return true;
    }

    public static void showDisableBatteryOptimizationDialog(Activity activity) {

        try {

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI aims the system prompt at this app only.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);

        } catch (ActivityNotFoundException e) {

            // Reached only when no activity on the device handles the exemption request.
            showManualDisableBatteryOptimizationDialog(activity);
        }
    }

    private static void showManualDisableBatteryOptimizationDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.attention_please)
                .setMessage(R.string.disable_battery_optimization_message)
                .setCancelable(false)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the app instead of just dismissing the dialog, leaving the user
                        // to change the setting themselves.
                        activity.finishAffinity();
                    }
                });

        Mtd.showAlert(builder);
    }

    /**
     * Shows nothing when the app is already exempt. The request is not followed up here, so
     * whether the user accepted is not checked.
     */
    public static void checkBatteryOptimization(Activity activity) {

        if (isBatteryOptimizationEnabled(activity)) {

            showDisableBatteryOptimizationDialog(activity);
        }
    }


    public static boolean isBatterySaverOn(Activity activity) {

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        // isPowerSaveMode reports the system-wide battery saver state.
        if (powerManager.isPowerSaveMode()) {

            return true;
        }

        return false;
    }

    public static void checkBatterySaver(Activity activity) {

        if (isBatterySaverOn(activity)) {

            showStopBatterySaverDialog(activity);
        }
    }

    /**
     * Public, so it can be shown without checking isBatterySaverOn first.
     */
    public static void showStopBatterySaverDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.attention_please)
                .setMessage(R.string.disable_battery_saver_message)
                .setIcon(R.drawable.battery_color_128px)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finishAffinity();
                    }
                });

        Mtd.showAlert(builder);
    }

}
