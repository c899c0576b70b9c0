/*
 * Robolectric tests of HomeAV: each test seeds a restaurant through HomeData, usually signs it in,
 * starts the home screen, then checks navigation, start-up gates, empty states, the messaging
 * token and topic, order reloads, the exit dialog and the nearby-drivers tracker. Private state
 * such as the tracker's maps is read by reflection through the field helper. mainRoot builds a
 * fresh HomeAV on each call, so each assertion sees the data as seeded at that moment.
 */
package com.braretor.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.LoginAV;
import com.braretor.store.ntf.FcmService;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.paperdb.Paper;

/** Issue 7: the home screen (jobs 14, 2, 16, 17, 18). */
public class HomeTest extends AppTest {

    /** Job 14: launcher → home, favourite branch first, Offerat tab for a store with Offerat shops, one section per nav item. */
    @Test
    public void homeLoadsFromLauncher() {
        HomeData.restaurant("r7", true);
        HomeData.yalaSystem("r7", true, false);
        // An OfferatRestaurants document whose tdRestaurantId is this store makes the Offerat tab
        // show; homeEmptyStates uses another store's id to hide it.
        Device.fs().collection("OfferatRestaurants").document("o1").set(Device.map("tdRestaurantId", "r7"));
        HomeData.signIn("r7");
        Activity home = HomeData.launch();
        assertTrue(home instanceof HomeAV);
        String screen = Device.screen(home);
        // b2 is the favourite, so it is listed before b1 even though its key sorts later.
        assertTrue(screen, screen.contains("Second branch\nZarqa\nFirst branch\nAmman"));
        assertTrue(screen, screen.endsWith("Yala\nTop delivery\nOfferat\nManage apps\nMy account\n"));
        // navs and roots are parallel: clicking navs[i] must show roots[i] and hide every other
        // root.
        int[] navs = {R.id.avHome_txt_nav_yala, R.id.avHome_txt_nav_topDelivery, R.id.avHome_txt_nav_offerat,
                R.id.avHome_txt_nav_appManager, R.id.avHome_txt_nav_account};
        int[] roots = {R.id.avHome_topDelivery_pRelv_root, R.id.topDeliveryHome_pRelv_root, R.id.offeratHome_pRelv_root,
                R.id.dialogManageApps_pRelative_root, R.id.avHome_account_pRelv_root};
        // Clicking from the last item back to the first means each click changes the visible
        // section; the "i/j" message names the failing pair.
        for (int i = navs.length - 1; i >= 0; i--) {
            home.findViewById(navs[i]).performClick();
            for (int j = 0; j < roots.length; j++)
                assertEquals(i + "/" + j, i == j, home.findViewById(roots[j]).getVisibility() == View.VISIBLE);
        }
    }

    /** Job 14's gates: signed out → login; a restaurant record that no longer reads → the app closes. */
    @Test
    public void homeGates() {
        HomeData.restaurant("r7", true);
        HomeData.home();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginAV.class.getName(), next.getComponent().getClassName());
        // Going to login also clears the task, so Back cannot return to the home screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        HomeData.signIn("r7");
        // Without its location the restaurant record no longer reads, and the new home screen
        // finishes.
        Device.db("Restaurant/r7/location").removeValue();
        assertTrue(HomeData.home().get().isFinishing());
    }

    /** Job 14's chain: each missing step shows its own empty state; Offerat shops of another store leave the tab hidden. */
    @Test
    public void homeEmptyStates() {
        HomeData.restaurant("r7", true);
        HomeData.signIn("r7");
        Device.fs().collection("OfferatRestaurants").document("o1").set(Device.map("tdRestaurantId", "r8"));
        assertEquals(View.GONE, HomeData.home().get().findViewById(R.id.avHome_txt_nav_offerat).getVisibility());
        // The removals run in reverse of the loading chain, which checks the Yala system, then
        // branches, then work areas: each new removal hits an earlier step, so its message is the
        // only one shown even though later data is also gone.
        Device.db("WorkArea").removeValue();
        assertEquals(emptyState(R.string.no_work_areas_yet), mainRoot());
        // Branches without latLng count as no branches.
        Device.db("Branch/r7/b1/latLng").removeValue();
        Device.db("Branch/r7/b2/latLng").removeValue();
        assertEquals(emptyState(R.string.no_branches_found), mainRoot());
        Device.fs().collection("RestaurantYalaSystem").document("r7").delete();
        assertEquals(emptyState(R.string.no_yala_system_for_you), mainRoot());
    }

    /** Job 2: the token document, the restaurant topic kept in Paper (a stale topic dropped), a new token stored. */
    @Test
    public void tokenAndTopic() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("restaurant_ntf");
        FirebaseMessaging.getInstance().subscribeToTopic("old_topic");
        // Start state: restaurant_ntf not subscribed, and a stale old_topic both subscribed and
        // remembered in Paper.
        Paper.book().write("subscribed_topics", new ArrayList<>(Collections.singletonList("old_topic")));
        HomeData.restaurant("r7", true);
        HomeData.signIn("r7");
        HomeData.home();
        Map<String, Object> token = HomeData.token("r7");
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token.get("token"));
        // areaId comes from the restaurant's area field, a1.
        assertEquals("a1", token.get("areaId"));
        assertNotNull(token.get("date"));
        // The stale topic is unsubscribed, leaving only restaurant_ntf.
        assertEquals("[restaurant_ntf]", FirebaseMessaging.getSubscribedTopics().toString());
        assertEquals(Collections.singletonList("restaurant_ntf"), Paper.book().read("subscribed_topics"));
        // A new token from FcmService overwrites the same token document.
        Robolectric.buildService(FcmService.class).create().get().onNewToken("t2");
        Device.run(50);
        assertEquals("t2", HomeData.token("r7").get("token"));
    }

    /** Job 2's rule: a store without an area subscribes no topic. */
    @Test
    public void noTopicWithoutArea() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("restaurant_ntf");
        HomeData.restaurant("r7", true);
        // An empty area means no subscription, and nothing is written under subscribed_topics.
        Device.db("Restaurant/r7/area").setValue("");
        HomeData.signIn("r7");
        HomeData.home();
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("restaurant_ntf"));
        assertNull(Paper.book().read("subscribed_topics"));
    }

    /** Job 16: each of the seven local broadcasts reloads the order lists; refresh_orders comes from a push. */
    @Test
    public void broadcastsReloadOrders() {
        HomeData.restaurant("r7", true);
        HomeData.signIn("r7");
        HomeAV home = HomeData.home().get();
        RecyclerView orders = home.findViewById(R.id.topDeliveryHome_recycler_orders);
        assertEquals(0, orders.getAdapter().getItemCount());
        String[] actions = {"shipment_picked", "completed", "convert_order", "newOfferatOrder", "canceled", "offerat_canceled"};
        for (int i = 0; i < actions.length; i++) {
            // One order is added before each broadcast, so a reload shows the count rising by one:
            // after the third action there are three orders.
            HomeData.order("o" + i, "r7");
            LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(actions[i]));
            Device.run(50);
            assertEquals(actions[i], i + 1, orders.getAdapter().getItemCount());
        }
        HomeData.order("o9", "r7");
        // A push whose data holds refresh_orders reloads the lists the same way, giving the
        // seventh order.
        Robolectric.buildService(FcmService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("refresh_orders", "true")));
        Device.run(50);
        assertEquals(7, orders.getAdapter().getItemCount());
    }

    /** Job 16: the swipe loads the screen again. */
    @Test
    public void swipeReloads() throws Exception {
        HomeData.restaurant("r7", true);
        HomeData.signIn("r7");
        ActivityController<HomeAV> c = HomeData.home();
        HomeAV before = c.get();
        HomeData.order("o1", "r7");
        ((SwipeRefreshLayout.OnRefreshListener) field(before.findViewById(R.id.avHome_swipe), "mListener")).onRefresh();
        Device.run(300);
        // The refresh recreates the activity, so the controller now holds a new instance that
        // lists the order added after the first load.
        assertNotSame(before, c.get());
        RecyclerView orders = c.get().findViewById(R.id.topDeliveryHome_recycler_orders);
        assertEquals(1, orders.getAdapter().getItemCount());
    }

    /** Job 17: Back asks; "stay" keeps the screen; "exit" ends the running Yala B call and closes. */
    @Test
    public void exitStopsYalaB() {
        HomeData.restaurant("r7", true);
        HomeData.signIn("r7");
        HomeData.yalaBSearch("r7");
        HomeAV home = HomeData.home().get();
        // This card starts a Yala B call with the inputs that yalaBSearch stored in Paper; one
        // call appears under YalaCustomerCall.
        home.findViewById(R.id.sheetYalaBInputs_card_yala).performClick();
        Device.run(500);
        Map<?, ?> calls = (Map<?, ?>) Device.value("YalaCustomerCall");
        assertEquals(1, calls.size());
        home.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.do_you_want_exit_app) + "\n" + home.getString(R.string.exit) + "\n"
                + home.getString(R.string.no_wanna_stay) + "\n", Device.texts(confirm.getWindow().getDecorView()));
        // The negative button is "stay": the dialog closes and the activity keeps running.
        confirm.findViewById(R.id.dialogConfirm_txt_negative).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm_txt_positive).performClick();
        Device.run(100);
        assertTrue(home.isFinishing());
        // Exiting removes the running call.
        assertNull(Device.value("YalaCustomerCall"));
        List<Object> sent = new ArrayList<>();
        for (DocumentSnapshot d : Device.fs().collection("Notification").get().getResult().getDocuments()) sent.add(d.get("customData"));
        // A Notification document carries customData whose call_id is the ended call's key.
        assertTrue(sent.toString(), sent.contains(Collections.singletonMap("call_id", calls.keySet().iterator().next())));
    }

    /** Job 18: the tracker keeps the cars and bikes that enter its radius, follows their moves, drops those that leave, and stops on pause. */
    @Test
    public void trackerFollowsNearbyDrivers() throws Exception {
        HomeData.restaurant("r7", true);
        HomeData.signIn("r7");
        // Tracking is on, with radius 3 and interval 2000.
        Device.db("Config/tracking").setValue(Device.map("restaurantTracker", true, "radius", 3, "interval", 2000));
        // c1 and v1 sit beside the restaurant at 31.95,35.91; c2 is far off at 32.5,36.5, so only
        // c1 and v1 are kept at first.
        Device.db("Car_Location/c1/l").setValue(Arrays.asList(31.951, 35.911));
        Device.db("Car_Location/c2/l").setValue(Arrays.asList(32.5, 36.5));
        Device.db("Van_Location/v1/l").setValue(Arrays.asList(31.949, 35.909));
        ActivityController<HomeAV> c = HomeData.home();
        assertEquals("{c1=31.951,35.911}", tracked(c.get(), "mMapCarsCoordinates"));
        assertEquals("{v1=31.949,35.909}", tracked(c.get(), "mMapBikesCoordinates"));

        // c1 moves and is updated, c2 comes close and is added, v1 goes far and is dropped.
        Device.db("Car_Location/c1/l").setValue(Arrays.asList(31.955, 35.915));
        Device.db("Car_Location/c2/l").setValue(Arrays.asList(31.94, 35.9));
        Device.db("Van_Location/v1/l").setValue(Arrays.asList(32.5, 36.5));
        Device.run(50);
        assertEquals("{c1=31.955,35.915, c2=31.94,35.9}", tracked(c.get(), "mMapCarsCoordinates"));
        assertEquals("{}", tracked(c.get(), "mMapBikesCoordinates"));

        // After pause, v1 coming back near is not picked up, so the tracker's listeners stop on
        // pause.
        c.pause();
        Device.db("Van_Location/v1/l").setValue(Arrays.asList(31.949, 35.909));
        Device.run(50);
        assertEquals("{}", tracked(c.get(), "mMapBikesCoordinates"));
    }

    /** Job 18's config: a missing config is told; tracking switched off keeps no drivers. */
    @Test
    public void trackerConfig() throws Exception {
        HomeData.restaurant("r7", true);
        HomeData.signIn("r7");
        Device.db("Car_Location/c1/l").setValue(Arrays.asList(31.951, 35.911));
        HomeAV home = HomeData.home().get();
        // Without Config/tracking the screen shows the missing-information toast.
        assertEquals(home.getString(R.string.missid_info), ShadowToast.getTextOfLatestToast());
        Device.db("Config/tracking").setValue(Device.map("restaurantTracker", false, "radius", 3, "interval", 2000));
        // With tracking off, no car is kept even though c1 is nearby.
        assertEquals("{}", tracked(HomeData.home().get(), "mMapCarsCoordinates"));
    }

    private static String mainRoot() {
        return Device.texts(HomeData.home().get().findViewById(R.id.avHome_main_pRelv_root));
    }

    private static String emptyState(int res) {
        // Device.texts ends each text with a newline, so a lone message reads as the string plus
        // "\n".
        return RuntimeEnvironment.getApplication().getString(res) + "\n";
    }

    /** The drivers a tracker keeps (it has no map to show them on), as key=lat,lng sorted by key. */
    private static String tracked(HomeAV home, String map) throws Exception {
        // A TreeMap sorts by driver key, so the string does not depend on the tracker's map order.
        Map<String, String> out = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) field(field(home, "mDriversTrackerHP"), map)).entrySet()) {
            // Each kept driver's latest position is its latLngUpdated field.
            LatLng p = (LatLng) field(e.getValue(), "latLngUpdated");
            out.put((String) e.getKey(), p.latitude + "," + p.longitude);
        }
        return out.toString();
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks up the class chain, since the field may be declared in a superclass of the runtime
        // class.
        Class<?> c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                // Once no class declares the field, the last NoSuchFieldException is rethrown.
                if (c == null) throw e;
            }
        }
    }
}
