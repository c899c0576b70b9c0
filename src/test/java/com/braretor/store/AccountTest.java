/*
 * Drives the store's account section and ads screens under Robolectric against seeded database
 * content. account() seeds a store, its area and distance flags and a sign-in, builds HomeAV and
 * opens the account tab; each test then clicks views and checks started intents, toasts, dialogs
 * and database values. Device.run follows each click that reads or writes the database, so the
 * asynchronous replies reach the main looper before anything is asserted.
 */
package com.braretor.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.activity.AdsAV;
import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.LoginAV;
import com.braretor.store.utils.Auth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import io.paperdb.Paper;

/** Issue 7: the ads gate and the account section (jobs 15, 45, 38, 39, 40). */
public class AccountTest extends AppTest {

    /**
     * The store, its two system flags and the sign-in are all written before HomeData.home()
     * builds the activity. The click on the account tab then shows the panel that the tests read.
     */
    private static HomeAV account(boolean area, boolean distance) {
        HomeData.restaurant("r7", true);
        HomeData.yalaSystem("r7", area, distance);
        HomeData.signIn("r7");
        HomeAV home = HomeData.home().get();
        home.findViewById(R.id.avHome_txt_nav_account).performClick();
        return home;
    }

    /** Job 38: name, area and version; the ads item opens AdsAV. */
    @Test
    public void header() {
        // Device.texts adds each visible non-empty TextView's text plus a newline in tree order.
        // The expected string therefore runs from top to bottom: title, store name, area name, the
        // three menu items and the version, each ending in a newline.
        HomeAV home = account(false, true);
        assertEquals("My account\nKitchen r7\nAmman\n" + home.getString(R.string.administration_ads) + "\n"
                        + home.getString(R.string.call_admin) + "\n" + home.getString(R.string.log_out) + "\nv32.33\n",
                Device.texts(home.findViewById(R.id.avHome_account_pRelv_root)));
        home.findViewById(R.id.sheetNavigation_txt_adminAds).performClick();
        assertEquals(AdsAV.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 39: area only calls A, distance only calls B, both offer the sheet, where a missing number is told. */
    @Test
    public void callAdmin() {
        HomeAV home = account(true, false);
        // B is stored with spaces on both sides, and the distance-only check expects
        // tel:+962790000002 without them, so the number is trimmed before it is dialed.
        Device.db("Administration/restaurantContact").setValue(Device.map("A", "+962790000001", "B", " +962790000002 "));
        home.findViewById(R.id.sheetNavigation_txt_callAdmin).performClick();
        Device.run(100);
        assertEquals("tel:+962790000001", shadowOf(home).getNextStartedActivity().getDataString());
        // The flags change while the screen stays open, without rebuilding the activity, so the
        // next click has to pick up distance-only and call B.
        HomeData.yalaSystem("r7", false, true);
        home.findViewById(R.id.sheetNavigation_txt_callAdmin).performClick();
        Device.run(100);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+962790000002", call.getDataString());
        // With both systems on, the click opens the choice sheet instead of calling. B's number is
        // removed first, so that card has nothing to dial.
        HomeData.yalaSystem("r7", true, true);
        Device.db("Administration/restaurantContact/B").removeValue();
        home.findViewById(R.id.sheetNavigation_txt_callAdmin).performClick();
        Device.run(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // A card with no number only toasts no_phone_avail and leaves the sheet open. A card with
        // a number starts the call and dismisses the sheet.
        sheet.findViewById(R.id.sheetCallAdmin_card_b).performClick();
        assertEquals(home.getString(R.string.no_phone_avail), ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.sheetCallAdmin_card_a).performClick();
        Device.run(100);
        assertEquals("tel:+962790000001", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(sheet.isShowing());
    }

    /** Job 40: offline it stays; online, confirm → topics unsubscribed, token deleted, Paper emptied, login in a new task. */
    @Test
    public void signOut() {
        HomeAV home = account(false, true);
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("restaurant_ntf"));
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored later; setting null makes the app's
        // connectivity check see no network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.sheetNavigation_txt_logOut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm_txt_positive).performClick();
        assertEquals(home.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(Auth.isSignedIn());

        shadowOf(cm).setActiveNetworkInfo(online);
        home.findViewById(R.id.sheetNavigation_txt_logOut).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialogConfirm_txt_positive).performClick();
        Device.run(100);
        assertFalse(confirm.isShowing());
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("restaurant_ntf"));
        assertNull(HomeData.token("r7"));
        assertEquals(0, Paper.book().getAllKeys().size());
        // The login start is read from the application's shadow, not from home's. The flag is
        // tested with a mask because other flags may be set alongside FLAG_ACTIVITY_CLEAR_TASK.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginAV.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Jobs 15 and 45: the blocking gate opens AdsAV, which lists the three newest ads for the store's area or all, with call buttons, and marks them seen; the gate then stays closed. */
    @Test
    public void adsGate() {
        HomeData.restaurant("r7", false);
        HomeData.signIn("r7");
        long now = System.currentTimeMillis();
        // Worked example of the filter, going by the expected list: store ads for a1 or all are
        // sorted newest first and the first three are listed, namely newest (now), all areas
        // (now-1000) and middle (now-2000). old is fourth and drops out. other area and for
        // drivers are newer but are excluded.
        ad("old", "store", "a1", now - 5000, null);
        ad("all areas", "store", "all", now - 1000, "+962790000009");
        ad("newest", "store", "a1", now, null);
        ad("middle", "store", "a1", now - 2000, null);
        ad("other area", "store", "a2", now + 1000, null);
        ad("for drivers", "driver", "a1", now + 2000, null);
        ActivityController<HomeAV> c = HomeData.home();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertFalse(shadowOf(gate).isCancelable());
        gate.findViewById(R.id.dialogHang_btn_ad).performClick();
        // AdsAV is built from the intent that the gate's button started. Home is then paused and
        // stopped, as it would be when covered, and the 200 ms run lets the query and the seenAd
        // write reply.
        AdsAV ads = Robolectric.buildActivity(AdsAV.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        c.pause().stop();
        Device.run(200);
        // Every ad is only seconds old, so each age reads as R.string.now. Only the all-areas row
        // has a phone, so only that row shows a call button.
        String ago = ads.getString(R.string.now);
        assertEquals("newest\n" + ago + "\nall areas\n" + ago + "\n" + ads.getString(R.string.call) + "\nmiddle\n" + ago + "\n",
                Device.texts(ads.findViewById(R.id.adsAV_recycler)));
        RecyclerView list = ads.findViewById(R.id.adsAV_recycler);
        list.getChildAt(1).findViewById(R.id.itemAd_txt_call).performClick();
        assertEquals("tel:+962790000009", shadowOf(ads).getNextStartedActivity().getDataString());
        assertEquals(Boolean.TRUE, Device.value("Restaurant/r7/seenAd"));
        ads.finish();
        c.start().resume();
        Device.run(200);
        assertFalse(gate.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 45's branches: no ads still marks them seen; a store without an area gets no query and is not marked. */
    @Test
    public void adsEmptyAndNoArea() {
        HomeData.restaurant("r7", false);
        HomeData.signIn("r7");
        // The only ad is for area a2, so the list is empty, yet seenAd still becomes true.
        ad("other area", "store", "a2", System.currentTimeMillis(), null);
        AdsAV ads = Robolectric.buildActivity(AdsAV.class).setup().get();
        Device.run(100);
        assertTrue(Device.screen(ads).contains(ads.getString(R.string.not_found_ads)));
        assertEquals(Boolean.TRUE, Device.value("Restaurant/r7/seenAd"));

        // The store node is replaced with one that has no area id and keeps seenAd false, and the
        // user signs in again. AdsAV then finishes itself with missid_info and leaves seenAd
        // false.
        Device.db("Restaurant/r7").setValue(Device.map("name", "Kitchen r7", "seenAd", false, "location", Device.map("lat", 31.95, "lng", 35.91)));
        HomeData.signIn("r7");
        ads = Robolectric.buildActivity(AdsAV.class).setup().get();
        Device.run(100);
        assertTrue(ads.isFinishing());
        assertEquals(ads.getString(R.string.missid_info), ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, Device.value("Restaurant/r7/seenAd"));
    }

    /**
     * Adds a Firestore document with a generated id to the Ad collection. The date is stored as a
     * Date, and phone may be null, which gives a row without a call button.
     */
    private static void ad(String text, String userType, String areaId, long date, String phone) {
        Device.fs().collection("Ad").add(Device.map("text", text, "userType", userType, "areaId", areaId, "date", new Date(date), "phone", phone));
    }
}
