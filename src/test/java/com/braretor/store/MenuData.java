package com.braretor.store;

import static com.braretor.store.Device.db;
import static com.braretor.store.Device.fs;
import static com.braretor.store.Device.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.SplashAV;
import com.braretor.store.global.Var;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Test data for the menu jobs: a signed-in store r1, its Offerat restaurants and their menus; plus small screen helpers. */
final class MenuData {

    static final String UID = "r1";

    private MenuData() {
    }


    static Map<String, Object> name(String en) {
        return map("ar", en, "en", en);
    }

    /** The store r1 as home needs it (version on, record, branch, work area, Yala system), signed in. */
    static void store() {
        HomeData.gates(UID);
        db("Restaurant/" + UID).setValue(map("name", "Sample Kitchen", "phone", "+962791234567", "area", "a1",
                "rank", "b", "block", false, "kitchen", false, "seenAd", true, "location", map("lat", 31.95, "lng", 35.91)));
        db("Branch/" + UID + "/b1").setValue(map("name", "Main", "area", "a1", "fav", true,
                "latLng", map("lat", 31.95, "lng", 35.91)));
        db("WorkArea/a1").setValue(map("area", "Amman", "radius", "3.5"));
        fs("RestaurantYalaSystem/" + UID, map("yalaArea", false, "yalaDistance", true));
        HomeData.signIn(UID);
    }

    static void restaurant(String id, String en, String status, String storeId) {
        fs("OfferatRestaurants/" + id, map("name", name(en), "status", status, "tdRestaurantId", storeId));
    }

    static void category(String rid, String cid, String en) {
        fs("Menu/" + rid + "/categories/" + cid, map("name", name(en), "sort", 0));
    }

    static void food(String rid, String fid, String en, String cid, boolean visible) {
        fs("Menu/" + rid + "/foods/" + fid, map("name", name(en), "desc", name(en + " desc"), "price", "3.00",
                "categoryId", cid, "visible", visible, "isWeight", false));
    }

    /** Two restaurants of r1 (o1 open, o2 busy) and one of another store; o1 has a menu of two categories. */
    static void restaurantsWithMenu() {
        restaurant("o1", "Burger Hut", "open", UID);
        restaurant("o2", "Pizza Place", "busy", UID);
        restaurant("o9", "Other Store Grill", "open", "r9");
        category("o1", "c1", "Burgers");
        category("o1", "c2", "Drinks");
        food("o1", "f1", "Cheese Burger", "c1", true);
        food("o1", "f2", "Double Burger", "c1", true);
        food("o1", "f3", "Cola", "c2", false);
    }

    /** From the launcher (the splash gate) to home, on the app manager section. */
    static HomeAV appManager() {
        Activity shown = Device.follow(Device.start(SplashAV.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), SplashAV.class)), 300);
        HomeAV home = (HomeAV) shown;
        home.findViewById(R.id.avHome_txt_nav_appManager).performClick();
        Device.run(50);
        return home;
    }

    static View alert() {
        return Var.mAlert.getWindow().getDecorView();
    }

    static View latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the shown text: the view that shows it, or the nearest parent that listens for taps. */
    static void tap(View root, String text) {
        View v = Device.text(root, text);
        if (v == null) throw new AssertionError("No \"" + text + "\" on screen:\n" + Device.texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Device.run(100);
    }

}
