/*
 * Builds explicit intents for the app's screens and carries values as string extras under fixed
 * keys. The login launch and the default home launch clear the existing task, so back navigation
 * cannot return to the previous stack.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.braretor.store.activity.AdsAV;
import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.LoginAV;
import com.braretor.store.activity.OfferatOrderDetailsAV;
import com.braretor.store.activity.TaskLevelAV;

public class AvLauncher {

    public static void launchLoginAV(Context context) {

        Intent intent = new Intent(context, LoginAV.class);
        // NEW_TASK with CLEAR_TASK replaces the whole task, which also lets this be called from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds the offeratOrderID extra only when it is not empty, so an empty id is left out rather
     * than passed along. With clearTask false, the current back stack is kept.
     */
    public static void launchHomeAV(String yala, Context context, boolean clearTask, String offeratOrderID) {
        Intent intent = new Intent(context, HomeAV.class);
        intent.putExtra("yala", yala);

        if (!TextUtils.isEmpty(offeratOrderID)) {
            intent.putExtra("offeratOrderID", offeratOrderID);
        }

        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        context.startActivity(intent);
    }

    public static void launchHomeAV(Context context) {
        // Default home launch: yala is "all", a fresh task is started, and there is no order id.
        launchHomeAV("all", context, true, null);
    }

    public static void launchOfferatOrderDetailsAV(String offeratOrderID, Context context) {

        Intent intent = new Intent(context, OfferatOrderDetailsAV.class);
        intent.putExtra("offeratOrderID", offeratOrderID);
        context.startActivity(intent);
    }

    public static void launchAdsAV(Activity activity) {
        activity.startActivity(new Intent(activity, AdsAV.class));
    }

    public static void launchTaskLevelAV(String level, Context context) {
        Intent intent = new Intent(context, TaskLevelAV.class);
        intent.putExtra("level", level);
        context.startActivity(intent);
    }
}
