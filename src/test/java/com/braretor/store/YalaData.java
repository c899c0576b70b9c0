package com.braretor.store;

import static com.braretor.store.Device.db;
import static com.braretor.store.Device.docs;
import static com.braretor.store.Device.fs;
import static com.braretor.store.Device.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.braretor.store.activity.HomeAV;
import com.braretor.store.ntf.FcmService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.FcmOutbox;

/** Data and hands for the Yala tests: restaurant r1 with branches b1 (Amman) and b2 (Zarqa), drivers near b1. */
final class YalaData {

    static final double LAT = 31.95, LNG = 35.91;

    private YalaData() {
    }

    /** The Notification documents of one type, as "receiverType/receiverId/topic". */
    static List<String> notifications(String type) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> n : docs("Notification")) {
            if (type.equals(n.get("type"))) out.add(n.get("receiverType") + "/" + n.get("receiverId") + "/" + n.get("topic"));
        }
        return out;
    }


    static Map<String, Object> latLng(double lat, double lng) {
        return map("lat", lat, "lng", lng);
    }

    /** Restaurant r1 signed in, with its two branches, two areas and the Yala systems asked for; ordering open in Jordan. */
    static void restaurant(boolean yalaArea, boolean yalaDistance, boolean customerAreaRequired) {
        db("AppVersion/store/32.33").setValue(map("on", true, "message", "update"));
        db("Administration/sign_out/store/is").setValue("false");
        db("Administration/OperatingCountries").setValue(map("jo", true, "eg", false));
        db("WorkArea/a1").setValue(map("area", "Amman", "radius", "3.5"));
        db("WorkArea/a2").setValue(map("area", "Zarqa", "radius", "3.5"));
        db("Restaurant/r1").setValue(map("name", "Sample Kitchen", "phone", "+962791234567", "area", "a1",
                "province", "p1", "rank", "b", "location", latLng(LAT, LNG), "block", false, "kitchen", false,
                "seenAd", true, "customerAreaRequired", customerAreaRequired));
        db("Branch/r1/b1").setValue(map("name", "Main branch", "address", "Rainbow St", "area", "a1",
                "fav", true, "latLng", latLng(LAT, LNG)));
        db("Branch/r1/b2").setValue(map("name", "Second branch", "address", "Mecca St", "area", "a2",
                "fav", false, "latLng", latLng(LAT + 0.01, LNG)));
        db("BuyerRegion/g1").setValue(map("name", "Abdoun", "areaId", "a1", "areaName", "Amman"));
        db("BuyerRegion/g2").setValue(map("name", "Sweifieh", "areaId", "a1", "areaName", "Amman"));
        fs("RestaurantYalaSystem/r1", map("yalaArea", yalaArea, "yalaDistance", yalaDistance));
        HomeData.signIn("r1");
    }

    /** A car driver of the category at the point, ready to be called: online, with credit and a token. */
    static void driver(String id, String category, double lat, double lng) {
        db("Car_Location/" + id + "/l").setValue(Arrays.asList(lat, lng));
        db("Captain/" + id).setValue(map("name", "Driver " + id, "category", category, "block", false, "area", "a1"));
        fs("CaptainUptime/" + id, map("online", new Date()));
        fs("CaptainAmount/" + id, map("amount", "5"));
        fs("Token/driver/Token/" + id, map("token", "token-" + id));
    }

    /** Yala B inputs for branch Main branch: the customer's region, order value and fee typed in. */
    static void inputsByRegion(HomeAV home, String region, String value, String fee) {
        home.findViewById(R.id.sheetYalaBInputs_txt_branch).performClick();
        tap("Main branch");
        home.findViewById(R.id.sheetYalaBInputs_txt_customerAddress).performClick();
        tap(home.getString(R.string.by_area));
        tap(region);
        ((EditText) home.findViewById(R.id.sheetYalaBInputs_edt_orderValue)).setText(value);
        ((EditText) home.findViewById(R.id.sheetYalaBInputs_edt_deliveryFees)).setText(fee);
    }

    /** Types a free area name as the customer address. */
    static void typedArea(HomeAV home, String area) {
        home.findViewById(R.id.sheetYalaBInputs_txt_customerAddress).performClick();
        tap(home.getString(R.string.by_area));
        Dialog regions = ShadowDialog.getLatestDialog();
        ((EditText) regions.findViewById(R.id.dialogItems_edt_input)).setText(area);
        regions.findViewById(R.id.dialogItems_fab_input).performClick();
    }

    static void yala(HomeAV home) {
        home.findViewById(R.id.sheetYalaBInputs_card_yala).performClick();
        Device.run(300);
    }

    /** The key of the only open YalaCustomerCall, or null. */
    static String callId() {
        DataSnapshot calls = db("YalaCustomerCall").get().getResult();
        return calls.exists() ? calls.getChildren().iterator().next().getKey() : null;
    }

    /** The drivers that the local FCM endpoint got the call for, in order. */
    static List<String> called(String callId) {
        List<String> out = new ArrayList<>();
        for (JSONObject m : FcmOutbox.all()) {
            JSONObject data = m.optJSONObject("data");
            if (data != null && callId.equals(data.optString("call_id"))) out.add(data.optString("receiver_id"));
        }
        return out;
    }

    static JSONObject callData(String callId, String driverId) {
        for (JSONObject m : FcmOutbox.all()) {
            JSONObject data = m.optJSONObject("data");
            if (data != null && callId.equals(data.optString("call_id")) && driverId.equals(data.optString("receiver_id"))) {
                return m;
            }
        }
        return null;
    }

    /** A driver's approval arriving as the push the drivers' app sends. */
    static void approve(String driverId, String callId) {
        Map<String, String> data = new HashMap<>();
        data.put("ntf_type", "yala_customer_approval");
        data.put("driverId", driverId);
        data.put("call_id", callId);
        data.put("receiver_id", "r1");
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage(data));
        Device.run(500);
    }

    /** Lets the windows draw a frame (lay out their lists), as the screen does before a finger lands. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the shown text (newest window first: popups, dialogs, then the activity), as a finger would. */
    @SuppressWarnings("unchecked")
    static void tap(String text) {
        frame();
        List<View> roots;
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            roots = new ArrayList<>((List<View>) f.get(global));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView t = Device.text(roots.get(i), text);
            if (t == null) continue;
            View v = t;
            while (true) {
                ViewParent parent = v.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int pos = list.getPositionForView(v);
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                    break;
                }
                if (v.isClickable() || v.hasOnClickListeners() || !(parent instanceof View)) {
                    v.performClick();
                    break;
                }
                v = (View) parent;
            }
            Device.run(200);
            return;
        }
        throw new AssertionError("not on screen: " + text);
    }
}
