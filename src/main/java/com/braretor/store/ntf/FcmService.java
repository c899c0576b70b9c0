/*
 * Handles incoming pushes and token refreshes. A new token goes to FcmHP for storage.
 * onMessageReceived drops the message when no one is signed in or when receiver_id names another
 * user. Otherwise it shows a system notification from title and body, applies the "true" action
 * flags, then routes by ntf_type to local broadcasts, POS printing or the order details screen.
 * The private ntf overloads build the channel and the notification itself.
 */
package com.braretor.store.ntf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.braretor.store.R;
import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.OfferatOrderDetailsAV;
import com.braretor.store.debug.DEBUG;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.braretor.store.posprinter.PosPrinterHP;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);


        // setMyToken skips the write while signed out, so a token issued before sign-in is stored
        // only by a later call such as updateMyToken.
        FcmHP.Database.setMyToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        DEBUG.log("onMessageReceived");
        Map<String, String> customData = remoteMessage.getData();
        RemoteMessage.Notification backNtf = remoteMessage.getNotification();
        // Checked before anything is shown or acted on, so signed-out devices stay silent.
        if (!Auth.isSignedIn())
            return;

        String receiverId = customData.get("receiver_id");
        // An empty or missing receiver_id means the message is for every signed-in user; a
        // non-empty one must match the current uid.
        if (!TextUtils.isEmpty(receiverId) && !receiverId.equals(Auth.uID()))
            return;

        // The system notification is posted before the flags and ntf_type are handled, so every
        // type below also shows its title and body when present.
        ntf(customData);

        String forceLogOut = customData.get(Ntf.ST_Key.force_log_out.name());
        String reloadUserData = customData.get(Ntf.ST_Key.reload_user_data.name());
        String launchHome = customData.get(Ntf.ST_Key.launch_home.name());
        String refreshOrders = customData.get("refresh_orders");

        // Each flag acts only on the exact string "true", so "True" or "1" is ignored. The four
        // checks are independent and run in this order, so sign-out comes after any reload,
        // refresh or home launch in the same message.
        if (!TextUtils.isEmpty(reloadUserData) && reloadUserData.equals("true"))
            Auth.updateUser(null);

        if (!TextUtils.isEmpty(refreshOrders) && refreshOrders.equals("true"))
            Mtd.refreshShownOrders(getApplicationContext());

        if (!TextUtils.isEmpty(launchHome) && launchHome.equals("true"))
            AvLauncher.launchHomeAV(getApplicationContext());

        if (!TextUtils.isEmpty(forceLogOut) && forceLogOut.equals("true"))
            Auth.signOut(getApplicationContext());

        String ntf_type = customData.get("ntf_type");

        // Messages without ntf_type stop here, after the notification and flags.
        if (TextUtils.isEmpty(ntf_type))
            return;

        if (ntf_type.equals("driver_decline")) {
            String driverId = customData.get("sender_id");

            if (TextUtils.isEmpty(driverId))
                return;

            // Uses the "driver_accept" action with the ntf_type extra set to driver_decline, so
            // receivers of that action must read the extra to tell a decline from an accept.
            Intent declineIntent = new Intent("driver_accept");
            declineIntent.putExtra("driverId", driverId);
            declineIntent.putExtra("ntf_type", "driver_decline");
            LocalBroadcastManager.getInstance(this).sendBroadcast(declineIntent);
            return;
        }

        if (ntf_type.equals("yala_customer_approval")) {
            String driverId = customData.get("driverId");
            String callId = customData.get("call_id");

            // Both driverId and call_id are required; if either is missing, nothing is broadcast.
            if (TextUtils.isEmpty(driverId) || TextUtils.isEmpty(callId))
                return;

            Intent intent = new Intent("yala_customer_approval");
            intent.putExtra("driverId", driverId);
            intent.putExtra("call_id", callId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return;
        }

        if (ntf_type.equals("yala_a_new_method_order_created")) {
            String driverName = customData.get("driver_name");
            String branchName = customData.get("branch_name");
            String orderId = customData.get("order_id");

            // Extras are forwarded as received, even when null; no field is checked here.
            Intent intent = new Intent("yala_a_new_method_order_created");
            intent.putExtra("order_id", orderId);
            intent.putExtra("driver_name", driverName);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return;
        }

        if (ntf_type.equals("offerat_canceled")) {
            String offeratOrderId = customData.get("offeratOrderID");
            String order_nom = customData.get("order_nom");

            // Prints the cancellation, broadcasts it, then opens the details screen with the
            // cancel ring flag. FLAG_ACTIVITY_NEW_TASK is needed because a service, not an
            // activity, starts the screen.
            PosPrinterHP.printCancelOfferatOrder(offeratOrderId, getApplicationContext());

            Intent intent = new Intent("offerat_canceled");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            Intent intent2 = new Intent(getApplicationContext(), OfferatOrderDetailsAV.class);
            intent2.putExtra("offeratOrderID", offeratOrderId);
            intent2.putExtra(Cst.ring_that_canceled_LBL, true);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
            return;
        }

        if (ntf_type.equals("newOfferatOrder")) {
            String offeratOrderId = customData.get("offeratOrderID");
            String order_nom = customData.get("order_nom");

            // Without an order id, nothing is printed or opened.
            if (!TextUtils.isEmpty(offeratOrderId)) {
                PosPrinterHP.printCreateOfferatOrder(offeratOrderId, getApplicationContext());

                Intent intent = new Intent(getApplicationContext(), OfferatOrderDetailsAV.class);
                intent.putExtra("offeratOrderID", offeratOrderId);
                intent.putExtra(Cst.ring_that_new_LBL, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return;
        }
    }

    /**
     * Skips only when both title and body are empty. The default channel id serves as both channel
     * id and name, and because no id is passed, each post gets a new notification id.
     */
    private void ntf(Map<String, String> customData) {
        String title = customData.get("title");
        String body = customData.get("body");
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body))
            return;
        ntf(title, body, new Intent(getApplicationContext(), HomeAV.class), null, null, null, R.raw.ntf_sound, false,getString(R.string.default_notification_channel_id),getString(R.string.default_notification_channel_id));

    }

    private void ntf(String title, String body, Intent intent, PendingIntent contentIntent, String group, Integer notificationID, Integer soundResourceID, boolean onGoing,String channelId,String channelName) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;


        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + soundResourceID);
        // From Android O on, sound, vibration and lights come from the channel. Creating an
        // existing channel id again does not change its sound or importance, so a new sound needs
        // a new channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(Cst.NOTIFICATION_VIBRATION);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.setSound(soundUri, audioAttributes);

            notificationManager.createNotificationChannel(mChannel);
        }

        // setVibrate and setSound on the builder take effect only before Android O, where no
        // channel exists.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.app_logo_color_circle)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo_color_circle))
                .setVibrate(Cst.NOTIFICATION_VIBRATION)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSound(soundUri);

        if (contentIntent != null)
            notification.setContentIntent(contentIntent);


        if (!TextUtils.isEmpty(title))
            notification.setContentTitle(title);
        if (!TextUtils.isEmpty(body))
            notification.setContentText(body).setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(body));

        // When no intent is given, the default target is HomeAV with the extra yala=all; the
        // map-based overload always passes an intent, so it never reaches this.
        if (intent == null) {
            intent = new Intent(getApplicationContext(), HomeAV.class);
            intent.putExtra("yala", "all");
        }
        // NEW_TASK together with CLEAR_TASK clears the existing task, so tapping the notification
        // starts the target as the root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so posting a new one updates the extras that an older, still visible
        // notification will open with. FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Replaces any contentIntent set above, so a tap always follows the task stack built here.
        notification.setContentIntent(resultPendingIntent);

        Notification build = notification.build();
        if (onGoing) {
            build.flags = Notification.FLAG_INSISTENT;
        }

        // The cast keeps the low 32 bits of the time, for example 4,294,967,297 becomes 1, and the
        // result may be negative. Posts made in different milliseconds get separate notifications
        // instead of replacing each other.
        int notificationID2 = notificationID == null ? (int) System.currentTimeMillis() : notificationID;
        notificationManager.notify(notificationID2, build);
    }
}
