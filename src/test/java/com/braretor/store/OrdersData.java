/*
 * Seeds the fake Realtime Database (db()) and Firestore (fs()) with a signed-in store, its
 * own-delivery orders and its Offerat tasks, and drives the screens the order tests look at.
 * store() has to run before home() so that the home screen finds the version switch, restaurant,
 * branch and work area it reads. order() and task() write full documents whose defaults any extra
 * key/value pairs can override. find, row and click walk the activity's visible view tree, and
 * every click is followed by Device.run(400). speaker() installs static ShadowMediaPlayer hooks
 * that collect each player the app creates.
 */
package com.braretor.store;

import static com.braretor.store.Device.db;
import static com.braretor.store.Device.fs;
import static com.braretor.store.Device.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.OfferatOrderDetailsAV;
import com.braretor.store.cancellation_reasons.model.CancellationReasonModel;
import com.braretor.store.data.shareprefrence.SharedPrefManager;
import com.google.firebase.Timestamp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Test data for the order lists: a signed-in store r1 that reaches home, its orders and Offerat tasks. */
final class OrdersData {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private OrdersData() {
    }

    /** What home needs: version on, restaurant r1 with a branch and a work area, Yala system, an Offerat restaurant; r1 signed in. */
    static void store() {
        // The version entry sits under AppVersion/store with "on" true, so the version check lets
        // the app through.
        db().child("AppVersion/store/32.33").setValue(map("on", true, "message", "update"));
        // The sign-out switch is stored as the string "false", not as a boolean.
        db().child("Administration/sign_out/store/is").setValue("false");
        // Area a1 ties the restaurant to WorkArea/a1 written below, and its location matches the
        // branch's latLng.
        db().child("Restaurant/r1").setValue(map("name", "Sample Kitchen", "phone", "+962791234567", "area", "a1",
                "rank", "b", "location", map("lat", 31.95, "lng", 35.91), "block", false, "kitchen", false, "seenAd", true));
        db().child("Branch/r1/b1").setValue(map("name", "Main branch", "area", "a1", "fav", true,
                "latLng", map("lat", 31.95, "lng", 35.91)));
        // The radius is stored as a string, as the app's own records store it.
        db().child("WorkArea/a1").setValue(map("area", "Amman", "radius", "3.5"));
        fs().collection("RestaurantYalaSystem").document("r1").set(map("yalaArea", false, "yalaDistance", true));
        // tdRestaurantId links Offerat restaurant of1 to store r1, and every task written by
        // task() points back to of1.
        fs().collection("OfferatRestaurants").document("of1").set(map("tdRestaurantId", "r1", "name", map("ar", "Offerat shop", "en", "Offerat shop")));
        // Signs in last, once every record the home screen reads already exists.
        HomeData.signIn("r1");
    }

    /**
     * Replaces the whole Captain/<id> node with just a name and a phone.
     */
    static void captain(String id, String name, String phone) {
        db().child("Captain/" + id).setValue(map("name", name, "phone", phone));
    }

    /** An own-delivery order of r1 started minutesAgo minutes ago; extra pairs add or replace fields. */
    static void order(String id, String numId, String level, String status, String driverId, int minutesAgo, Object... extra) {
        // startTime lies minutesAgo minutes in the past; for 10 that is now minus 600000 ms. The
        // long literal 60000L keeps the product in long arithmetic.
        Map<String, Object> m = map("orderId", id, "numericOrderId", numId, "storeId", "r1", "branchId", "b1", "branchName", "Main branch",
                "level", level, "status", status, "driverId", driverId, "offerat", false,
                "startTime", new Timestamp(new Date(System.currentTimeMillis() - minutesAgo * 60000L)), "orderType", "branch");
        // Merging after the defaults means any key that is also given in extra replaces the
        // default value.
        m.putAll(map(extra));
        fs().collection("Order").document(id).set(m);
    }

    /** An Offerat task (OfferatOrders/<id>) with two items, the second with options. */
    static void task(String id, String numId, String status, Object... extra) {
        // The amounts are consistent: the first item's 3.0 is 2 × 1.5, and the second's 4.25 is
        // the 4.0 price plus the 0.25 option. The ArrayList copy keeps the list mutable.
        List<Object> items = new ArrayList<>(Arrays.asList(
                map("item", map("name", map("ar", "Falafel wrap"), "description", map("ar", "with tahini")),
                        "quantity", "2", "price", "1.5", "totalPrice", "3.0", "totalWithDiscount", "3.0"),
                map("item", map("name", map("ar", "Shawarma plate")),
                        "options", Arrays.asList(
                                map("option", map("name", map("ar", "Extra garlic")), "price", "0.25", "quantity", "1"),
                                map("option", map("name", map("ar", "No onion")), "price", "0", "quantity", "1")),
                        "quantity", "1", "price", "4.0", "totalPrice", "4.25", "totalWithDiscount", "4.25", "note", "well done")));
        // orderSum 7.25 is 3.0 + 4.25, and subTotal and total 8.75 are 7.25 plus the 1.5 delivery
        // fee; the task was placed five minutes ago.
        Map<String, Object> m = map("numId", numId, "status", status, "tdRestaurantId", "r1", "offeratRestaurantId", "of1",
                "restaurantName", map("ar", "Offerat shop", "en", "Offerat shop"),
                "customerName", "Rami", "customerPhone", "0790000099",
                "deliveryAddress", map("address", "Garden St 5", "latLng", map("lat", 31.96, "lng", 35.92)),
                "restaurantLatLng", map("lat", 31.95, "lng", 35.91),
                "datePlaced", new Timestamp(new Date(System.currentTimeMillis() - 5 * 60000L)),
                "items", items, "orderSum", "7.25", "deliveryFee", "1.5", "subTotal", "8.75", "total", "8.75",
                "restaurantPayment", "7.25", "driverPayment", "1.5", "orderSumBeforDiscount", "0", "taxPercent", "16", "taxAmount", "1.16");
        // As in order(), any key in extra overrides the default task field of the same name.
        m.putAll(map(extra));
        fs().collection("OfferatOrders").document(id).set(m);
    }

    /** The details screen as a push opens it: over the lock screen (the device's keyguard is up). */
    static ActivityController<OfferatOrderDetailsAV> details(String taskId) {
        KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // Locking the keyguard makes the screen open the way it does from a push on a locked
        // device.
        shadowOf(km).setKeyguardLocked(true);
        // setup() takes the activity through create, start and resume; the task id travels as the
        // offeratOrderID extra.
        ActivityController<OfferatOrderDetailsAV> c = Robolectric.buildActivity(OfferatOrderDetailsAV.class,
                new Intent().putExtra("offeratOrderID", taskId)).setup();
        // Runs the device for 400 before handing the controller back, so tests start from a loaded
        // screen.
        Device.run(400);
        return c;
    }

    /** Lets the device play the app's sounds; returns the players the app creates, in order. */
    static List<MediaPlayer> speaker() {
        // The list is captured by the create listener below, so it fills as the app makes players.
        final List<MediaPlayer> players = new ArrayList<>();
        // Every source reports a 3000 ms duration with no preparation delay, so prepare and play
        // can go ahead.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The listener is static and stays installed for later players in the same run.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    static HomeAV home() {
        return Device.start(HomeAV.class, new Intent());
    }

    /** The first view under root whose text contains text. */
    static View find(View root, String text) {
        // A view that is not VISIBLE is pruned together with all of its children.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Matches on containment, not equality. The search is depth-first in child order, so the
        // first visible match wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View find(Activity a, String text) {
        // Searches only the activity's own window, so text inside a dialog is not found this way.
        return find(a.getWindow().getDecorView(), text);
    }


    /** The order row (item_order) that shows text. */
    static View row(Activity a, String text) {
        // Returns null when no visible view shows the text.
        View v = find(a, text);
        while (v != null && v.getId() != R.id.itemOrder_frm_root) v = (View) v.getParent();
        return v;
    }

    static void click(View root, int id) {
        // The id must exist under root, because a missing view makes findViewById return null
        // before performClick.
        root.findViewById(id).performClick();
        Device.run(400);
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static Dialog dialog() {
        // Returns the most recently created dialog, or null if none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    /** What the app's start-up prefetch leaves in the preferences: the cancellation reasons, sorted. */
    static void reasons() {
        // The list is already in the order the final argument gives (1, then 2), matching the
        // sorted list the prefetch stores.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveList("cancellation_reasons", Arrays.asList(
                new CancellationReasonModel("c2", "الزبون ألغى", "The customer cancelled", 1),
                new CancellationReasonModel("c1", "سبب آخر", "Other reason", 2)));
    }
}
