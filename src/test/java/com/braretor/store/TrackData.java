package com.braretor.store;

import static com.braretor.store.Device.db;
import static com.braretor.store.Device.map;

import com.braretor.store.fbmodel.User;
import com.braretor.store.utils.Auth;

import java.util.Map;

/** Data for the tracking, chat, current-orders, profile and push tests: restaurant r1 signed in, a driver, orders. */
final class TrackData {

    private TrackData() {
    }

    /** The gates open (app version on, r1 listed as signed) and restaurant r1 signed in. */
    static void signedInRestaurant() {
        db().child("AppVersion").child("store").child("32.33").setValue(map("on", true, "message", "update"));
        db().child("Administration").child("sign_out").child("store").setValue(map("is", "true", "signed", map("r1", 1L)));
        db().child("Restaurant").child("r1").setValue(map("name", "Sample Kitchen", "phone", "+962791234567", "area", "a1",
                "location", map("lat", 31.95, "lng", 35.91), "seenAd", true));
        User u = new User();
        u.setId("r1");
        u.setName("Sample Kitchen");
        u.setArea("a1");
        Auth.signIn(u);
    }

    /** Captain d1 (driverType small or big) and two branches of r1. */
    static void driverAndBranches(String driverType) {
        db().child("Captain").child("d1").setValue(map("name", "Sami", "phone", "0791111111", "driverType", driverType, "jobId", "17"));
        db().child("Branch").child("r1").setValue(map(
                "b1", map("name", "Main branch", "address", "Rainbow St", "latLng", map("lat", 31.95, "lng", 35.91)),
                "b2", map("name", "Mall", "latLng", map("lat", 31.97, "lng", 35.87))));
    }

    /** Firestore Order/<id> of r1 with driver d1, at the given level and status. */
    static Map<String, Object> order(String level, String status) {
        return map("storeId", "r1", "driverId", "d1", "orderType", "normal", "level", level, "status", status,
                "storeLatLng", map("lat", 31.95, "lng", 35.91), "buyerLatLng", map("lat", 31.99, "lng", 35.93),
                "branchId", "b1", "buyerRegionId", "br1", "orderValue", "12.5", "deliveryPrice", "2",
                "numericOrderId", "1001", "customerName", "Lina");
    }
}
