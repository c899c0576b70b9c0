/*
 * Delivers data-only pushes to FcmService and checks what follows: the notification and its
 * channel sound, local broadcasts, forced sign-out, the activity started, and printed receipts.
 * push() builds a fresh service for each message and runs the device afterwards, listen() records
 * matching local broadcasts into heard, and shown() reads the posted notifications. The Offerat
 * cases seed an order of501 in Firestore and clear the printer helper's PRINTED lines, so that
 * each print test reads only its own receipt.
 */
package com.braretor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.LoginAV;
import com.braretor.store.activity.OfferatOrderDetailsAV;
import com.braretor.store.ntf.FcmService;
import com.braretor.store.utils.Auth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.imin.printer.PrinterHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 3-6: pushes delivered to FcmService: the notification, the flags, Offerat prints and the relays. */
public class PushTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Collects every local broadcast caught by receivers registered through listen().
     */
    private final List<Intent> heard = new ArrayList<>();

    private void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        // Arguments are alternating keys and values; push("a","1","b","2") gives {a=1, b=2}. An
        // odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // A fresh service is created for each push, so no service state carries over between
        // messages.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Device.run(300);
    }

    private void listen(String action) {
        // The receiver listens on LocalBroadcastManager, so only in-app broadcasts reach heard.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** An Offerat order of two items on an iMin device. */
    private void offeratOrderOnIminPrinter() {
        // Overwrites Build.MANUFACTURER through reflection so the app takes its printer path, and
        // clears earlier printed lines.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "iMin Technology");
        PrinterHelper.PRINTED.clear();
        // The burger line totals 6 with a 0.5 cheese option and the fries 1.5. orderSum 7.5 is 6 +
        // 1.5, and the total 8.5 adds the fee of 1.
        Map<String, Object> burger = Device.map("item", Device.map("name", Device.map("ar", "Burger")), "quantity", "2",
                "totalPrice", "6", "options", Arrays.asList(Device.map("price", "0.5", "option", Device.map("name", Device.map("ar", "Cheese")))));
        Map<String, Object> fries = Device.map("item", Device.map("name", Device.map("ar", "Fries")), "quantity", "1", "totalPrice", "1.5");
        FirebaseFirestore.getInstance().collection("OfferatOrders").document("of1").set(Device.map(
                "numId", "501", "status", "placed", "datePlaced", new Date(), "orderSum", "7.5", "deliveryFee", "1", "total", "8.5",
                "customerName", "Lina", "restaurantName", Device.map("ar", "Kitchen"),
                "deliveryAddress", Device.map("latLng", Device.map("lat", 31.94, "lng", 35.88)), "items", Arrays.asList(burger, fries)));
    }

    private static String printed() {
        // Joins the printed lines with newlines so a single string can be searched.
        return String.join("\n", PrinterHelper.PRINTED);
    }

    @Test
    public void notificationOpensHomeAndFlagsAct() {
        TrackData.signedInRestaurant();
        listen("refresh_orders");
        // Addressed to the signed-in r1 and carrying three flags, each of which the assertions
        // below check.
        push("title", "Hi", "body", "New offers", "receiver_id", "r1",
                "refresh_orders", "true", "launch_home", "true", "reload_user_data", "true");

        Notification n = shown().get(0);
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New offers", n.extras.getString(Notification.EXTRA_TEXT));
        // The channel's sound is the app's raw notification sound, given as an android.resource
        // URI.
        String sound = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()).getSound().toString();
        assertEquals("android.resource://com.braretor.store/" + R.raw.ntf_sound, sound);
        assertEquals(HomeAV.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // refresh_orders produced exactly one local broadcast.
        assertEquals(1, heard.size());
        assertEquals(HomeAV.class.getName(), Device.started().getComponent().getClassName());
        assertEquals("+962791234567", Auth.getCurrentUser().getPhone());
    }

    @Test
    public void dropsPushesForOthersAndSignsOutWhenForced() {
        TrackData.signedInRestaurant();
        // A push for another receiver is dropped entirely, even its force_log_out, and no
        // notification is shown.
        push("title", "Not yours", "receiver_id", "r2", "force_log_out", "true");
        assertTrue(Auth.isSignedIn());
        assertTrue(shown().isEmpty());

        // Without a receiver_id the push applies: the user is signed out, a notification is shown
        // and LoginAV is started.
        push("title", "Bye", "force_log_out", "true");
        assertFalse(Auth.isSignedIn());
        assertEquals(1, shown().size());
        assertEquals(LoginAV.class.getName(), Device.started().getComponent().getClassName());

        // Once signed out, a later push shows no notification and launches nothing.
        push("title", "Nobody listens", "launch_home", "true");
        assertEquals(1, shown().size());
        assertNull(Device.started());
    }

    @Test
    public void newOfferatOrderIsPrintedAndOpened() {
        TrackData.signedInRestaurant();
        offeratOrderOnIminPrinter();
        // Without offeratOrderID nothing is printed and no screen opens.
        push("ntf_type", "newOfferatOrder");
        assertTrue(PrinterHelper.PRINTED.isEmpty());
        assertNull(Device.started());

        push("ntf_type", "newOfferatOrder", "offeratOrderID", "of1");
        String receipt = printed();
        // The receipt has the order number, each item and option with its price, the total with
        // two decimals, and a navigation link built from the delivery latLng.
        for (String s : new String[]{"Order #501", "Burger", "Cheese (0.5 JOD)", "Fries", "Sum// 8.50 JOD", "google.navigation:q=31.94,35.88"}) {
            assertTrue(s, receipt.contains(s));
        }
        Intent details = Device.started();
        assertEquals(OfferatOrderDetailsAV.class.getName(), details.getComponent().getClassName());
        assertEquals("of1", details.getStringExtra("offeratOrderID"));
        // The details screen is told through ring_that_new to ring for a new order.
        assertTrue(details.getBooleanExtra("ring_that_new", false));
    }

    @Test
    public void canceledOfferatPrintsASlipTellsAndOpens() {
        TrackData.signedInRestaurant();
        offeratOrderOnIminPrinter();
        listen("offerat_canceled");
        push("ntf_type", "offerat_canceled", "offeratOrderID", "of1");

        // A canceled order prints a cancel slip carrying its number, sends one local broadcast and
        // opens details with ring_that_canceled.
        assertTrue(printed().contains("Cancel an order"));
        assertTrue(printed().contains("#501"));
        assertEquals(1, heard.size());
        Intent details = Device.started();
        assertEquals("of1", details.getStringExtra("offeratOrderID"));
        assertTrue(details.getBooleanExtra("ring_that_canceled", false));
    }

    @Test
    public void driverApprovalIsRelayedOnlyWithItsIds() {
        TrackData.signedInRestaurant();
        listen("yala_customer_approval");
        push("ntf_type", "yala_customer_approval", "driverId", "d1");
        // With a driverId but no call_id nothing is relayed; only with both ids present is one
        // broadcast sent, carrying them as extras.
        assertTrue(heard.isEmpty());
        push("ntf_type", "yala_customer_approval", "driverId", "d1", "call_id", "c1");
        assertEquals(1, heard.size());
        assertEquals("d1", heard.get(0).getStringExtra("driverId"));
        assertEquals("c1", heard.get(0).getStringExtra("call_id"));
    }
}
