/*
 * Checks what happens at app start. Application.onCreate must keep the cancellation reasons from
 * Firestore in sort order. SplashAV then decides between the update dialog, waiting offline,
 * closing, login and home, depending on the app version, the network, the sign-out list and the
 * restaurant record. Each test seeds documents through LoginData helpers or Firestore, starts
 * SplashAV through Device and runs the looper. It then reads the next started activity, toasts,
 * dialogs or stored values.
 */
package com.braretor.store;

import static com.braretor.store.Device.map;
import static com.braretor.store.LoginData.next;
import static com.braretor.store.LoginData.put;
import static com.braretor.store.LoginData.restaurant;
import static com.braretor.store.LoginData.version;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.braretor.store.activity.LoginAV;
import com.braretor.store.activity.SplashAV;
import com.braretor.store.cancellation_reasons.model.CancellationReasonModel;
import com.braretor.store.data.shareprefrence.SharedPrefManager;
import com.braretor.store.fbmodel.User;
import com.braretor.store.utils.Auth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 1 (app init) and job 7 (the splash gate and its routing). */
public class StartGateTest extends AppTest {

    /**
     * The device record is looked up under this id, so it has to match the ANDROID_ID the app
     * reads in these tests.
     */
    private static final String DEVICE_ID = "a1b2c3d4e5f60718";

    private SplashAV splash() {
        return Device.start(SplashAV.class, new Intent());
    }

    /**
     * The user carries only an id; the gate is expected to look that id up as a restaurant.
     */
    private void signIn(String id) {
        User user = new User();
        user.setId(id);
        Auth.signIn(user);
    }

    @Test
    public void appStartSavesTheCancellationReasonsInSortOrder() {
        FirebaseFirestore fs = FirebaseFirestore.getInstance();
        // sort_number is a number in two documents and the string "1" in this one. "busy" must
        // still come first, so the app has to order both forms alike: 1 busy, 2 other, 3 late.
        fs.collection("CancellationReason").document("late").set(map("title-ar", "تأخر", "title-en", "Late", "sort_number", 3L));
        fs.collection("CancellationReason").document("busy").set(map("title-ar", "مشغول", "title-en", "Busy", "sort_number", "1"));
        fs.collection("CancellationReason").document("other").set(map("title-ar", "آخر", "title-en", "Other", "sort_number", 2L));

        // onCreate is called again by hand once the documents exist, so the reasons it loads and
        // stores are these three.
        RuntimeEnvironment.getApplication().onCreate();
        Device.run(100);

        List<CancellationReasonModel> saved = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())
                .getList("cancellation_reasons", new TypeToken<ArrayList<CancellationReasonModel>>() {
                }.getType());
        // With order busy, other, late, index 1 is "Other" in English and index 2 is late's Arabic
        // title.
        assertEquals(3, saved.size());
        assertEquals("busy", saved.get(0).getReasonId());
        assertEquals("Other", saved.get(1).getReasonNameEn());
        assertEquals("تأخر", saved.get(2).getReasonNameAr());
    }

    @Test
    public void theLauncherOpensTheSplashGateThenLogin() {
        version(true, null);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(SplashAV.class.getName(), info.activityInfo.name);

        // With the version switched on and nobody signed in, the gate is expected to end on
        // LoginAV.
        Activity shown = Device.follow(splash(), 200);

        assertTrue(shown instanceof LoginAV);
        assertTrue(Device.screen(shown).contains(shown.getString(R.string.request_code)));
    }

    @Test
    public void aVersionSwitchedOffShowsTheBlockingUpdateDialog() {
        version(false, "Version 40 is out");
        signIn("r1");
        restaurant("r1", "Sample Kitchen", "+962791234567");

        SplashAV splash = splash();
        Device.run(100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside tap cannot get past the update prompt.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("Version 40 is out"));
        // null means no activity was started: the gate stops at the dialog instead of routing on.
        assertNull(next());

        dialog.findViewById(R.id.dialogUpdateApp_txt_update).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        // The update button sends the user to the store listing for this package.
        assertEquals("market://details?id=com.braretor.store", store.getDataString());
    }

    @Test
    public void offlineTheGateWaitsAndAVersionMissingFromTheServerClosesTheApp() {
        // Only this version document is seeded. After the network returns, the gate is expected to
        // toast missid_info and finish.
        put("AppVersion/store/1.0", map("on", true));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is what the gate sees as offline; the real NetworkInfo is kept so
        // it can be put back.
        shadowOf(cm).setActiveNetworkInfo(null);

        // buildActivity instead of Device.start, so the controller can pause and resume the same
        // splash later.
        ActivityController<SplashAV> controller = Robolectric.buildActivity(SplashAV.class).setup();
        Device.run(50);
        SplashAV splash = controller.get();
        assertEquals(splash.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        // Offline, the gate only toasts and keeps the activity open.
        assertFalse(splash.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The recheck is expected on resume, so pausing and resuming reruns the gate now that a
        // network exists.
        controller.pause().resume();
        Device.run(100);

        assertEquals(splash.getString(R.string.missid_info), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(next());
    }

    @Test
    public void aListedUserRecordsTheDeviceAndGoesHome() {
        version(true, null);
        restaurant("r1", "Sample Kitchen", "+962791234567");
        // The switch "is" is the string "true", and "signed" maps restaurant ids to a value; r1 is
        // listed here.
        put("Administration/sign_out/store", map("is", "true", "signed", map("r1", 1765000000000L)));
        signIn("r1");

        splash();
        Device.run(100);

        assertEquals("Sample Kitchen", Auth.uName());
        // The device record goes under Device_Info/store/<restaurant>/<device id> and is expected
        // to hold device fields such as manufacturer.
        Object device = Device.value("Device_Info/store/r1/" + DEVICE_ID);
        assertNotNull(device);
        assertTrue(((Map<?, ?>) device).containsKey("manufacturer"));
        assertEquals(".activity.HomeAV", next());
    }

    @Test
    public void anUnlistedUserIsSignedOutOnlyWhileTheSwitchIsOn() {
        version(true, null);
        restaurant("r1", "Sample Kitchen", "+962791234567");
        // Only r2 is listed while the switch is on, so r1 is signed out and nothing is written
        // under Device_Info.
        put("Administration/sign_out/store", map("is", "true", "signed", map("r2", 1765000000000L)));
        signIn("r1");

        splash();
        Device.run(100);
        assertFalse(Auth.isSignedIn());
        assertEquals(".activity.LoginAV", next());
        assertNull(Device.value("Device_Info"));

        // With the switch off, the same unlisted r1 passes and reaches home, so the list applies
        // only while "is" is "true".
        put("Administration/sign_out/store/is", "false");
        signIn("r1");
        splash();
        Device.run(100);
        assertEquals(".activity.HomeAV", next());
    }

    @Test
    public void aRestaurantRecordWithoutALocationGoesToLogin() {
        version(true, null);
        // The record has a name and phone but no location, which the test expects to send the user
        // back to login.
        put("Restaurant/r1", map("name", "No Place", "phone", "+962791234567"));
        signIn("r1");

        splash();
        Device.run(100);

        assertEquals(".activity.LoginAV", next());
        assertNull(Device.value("Device_Info"));
    }
}
