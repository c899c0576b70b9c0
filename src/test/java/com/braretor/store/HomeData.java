package com.braretor.store;

import static com.braretor.store.Device.db;
import static com.braretor.store.Device.doc;
import static com.braretor.store.Device.fs;
import static com.braretor.store.Device.map;

import android.app.Activity;
import android.content.Intent;

import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.SplashAV;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.User;
import com.braretor.store.localmodel.YalaBInputs;
import com.braretor.store.utils.Auth;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.paperdb.Paper;

import java.util.Map;

/** Data for the home-screen tests (issue 7): a restaurant with its branches, work areas and gates. */
final class HomeData {

    private HomeData() {
    }

    /** The version switch on and the sign-out switch on, with uid listed as signed in. */
    static void gates(String uid) {
        db("AppVersion/store/32.33").setValue(map("on", true, "message", "update"));
        db("Administration/sign_out/store/is").setValue("true");
        db("Administration/sign_out/store/signed/" + uid).setValue(1765000000000L);
    }

    /** Restaurant uid in area a1 at (31.95, 35.91), two areas, two branches (the second a favourite), its Yala system. */
    static void restaurant(String uid, boolean seenAd) {
        gates(uid);
        db("Restaurant/" + uid).setValue(map("name", "Kitchen " + uid, "phone", "+962791234567", "area", "a1",
                "province", "p1", "rank", "b", "block", false, "kitchen", false, "seenAd", seenAd,
                "location", map("lat", 31.95, "lng", 35.91)));
        db("WorkArea/a1").setValue(map("area", "Amman", "radius", "3.5"));
        db("WorkArea/a2").setValue(map("area", "Zarqa", "radius", "3.5"));
        db("Branch/" + uid + "/b1").setValue(map("name", "First branch", "area", "a1", "fav", false,
                "latLng", map("lat", 31.95, "lng", 35.91)));
        db("Branch/" + uid + "/b2").setValue(map("name", "Second branch", "area", "a2", "fav", true,
                "latLng", map("lat", 31.96, "lng", 35.92)));
        yalaSystem(uid, false, true);
    }

    static void yalaSystem(String uid, boolean area, boolean distance) {
        fs().collection("RestaurantYalaSystem").document(uid).set(map("yalaArea", area, "yalaDistance", distance));
    }

    /** A shipping own-delivery order of store uid. */
    static void order(String id, String uid) {
        fs().collection("Order").document(id).set(map("storeId", uid, "offerat", false, "level", "shipping",
                "status", "0", "startTime", new java.util.Date(), "orderValue", "5"));
    }

    /** The token document of store uid. */
    static Map<String, Object> token(String uid) {
        return doc("Token/store/Token/" + uid);
    }

    /** Yala B inputs from branch b1 (car, to a named region), one free car driver d1 beside it, ordering open in Jordan. */
    static void yalaBSearch(String uid) {
        db("Administration/OperatingCountries").setValue(map("jo", true, "eg", false));
        db("Car_Location/d1/l").setValue(java.util.Arrays.asList(31.951, 35.911));
        db("Captain/d1").setValue(map("name", "Driver One", "category", "B", "block", false));
        fs().collection("CaptainUptime").document("d1").set(map("online", new java.util.Date()));
        fs().collection("CaptainAmount").document("d1").set(map("amount", "5"));
        fs().collection("Token").document("driver").collection("Token").document("d1").set(map("token", "tk1"));
        YalaBInputs in = new YalaBInputs();
        in.branch = db("Branch/" + uid + "/b1").get().getResult().getValue(Branch.class);
        in.branch.setId("b1");
        in.customerRegionName = "Downtown";
        in.price = "2";
        in.vehicle = "car";
        in.orderValue = "10";
        Paper.book().write("CURRENT_YALA_B_INPUTS", in);
    }

    /** Signs uid in as the app does: its record in Paper under currentUser. */
    static void signIn(String uid) {
        User user = db().child("Restaurant").child(uid).get().getResult().getValue(User.class);
        user.setId(uid);
        Auth.signIn(user);
    }


    /** HomeAV started for the signed-in user, its loading chain run. */
    static ActivityController<HomeAV> home() {
        ActivityController<HomeAV> c = Robolectric.buildActivity(HomeAV.class).setup();
        Device.run(300);
        return c;
    }

    /** The launcher, followed to the screen the app ends on. */
    static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Device.follow(Device.start(SplashAV.class, launcher), 800);
    }
}
