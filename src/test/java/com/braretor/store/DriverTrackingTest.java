/*
 * Robolectric tests that seed an order, its driver and branches into Firestore and the Realtime
 * Database, open TrackingAV on that order id, and check the screen text, the map markers and
 * camera, cancellation, and the intents its footer buttons start. Each test seeds its data before
 * calling open, because the screen reads the order when it starts. The map and markers helpers
 * read the GoogleMap that the activity's map fragment holds.
 */
package com.braretor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import com.braretor.store.activity.ChatRoomAV;
import com.braretor.store.activity.OfferatOrderDetailsAV;
import com.braretor.store.activity.TaskLevelAV;
import com.braretor.store.activity.TrackingAV;
import com.braretor.store.global.Var;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 49-51: TrackingAV follows the driver of an order, cancels it, and leads to chat, call and task details. */
public class DriverTrackingTest extends AppTest {

    /**
     * Used to build the start intent and, through shadowOf, to clear and read the activities the
     * app asked to start.
     */
    private static final Application APP = RuntimeEnvironment.getApplication();

    private static TrackingAV open(String orderId) {
        // The order id travels as the "order_id" extra; an id with no document (o9 below) makes
        // the activity finish with a toast.
        TrackingAV av = Device.start(TrackingAV.class, new Intent(APP, TrackingAV.class).putExtra("order_id", orderId));
        // Runs queued work so the order and driver loads reach the screen before the caller reads
        // it.
        Device.run(300);
        return av;
    }

    private static GoogleMap map(TrackingAV av) {
        // A one-element array lets the callback lambda hand the map out, since a lambda can only
        // capture effectively final locals.
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) av.getSupportFragmentManager().findFragmentById(R.id.avTracking_fragment_map)).getMapAsync(g -> m[0] = g);
        // The getMapAsync callback is delivered later, so pending work must run first; otherwise
        // m[0] is still null.
        Device.run(10);
        return m[0];
    }

    /** Marker positions on the map, by the first word of their snippet. */
    private static List<String> markers(GoogleMap map) {
        List<String> out = new ArrayList<>();
        // A snippet whose first line is "The buyer" at 31.99,35.93 becomes "The buyer
        // 31.99,35.93"; the list keeps getMarkers order, so assertions on whole lists also check
        // marker order.
        for (Marker m : map.getMarkers()) out.add(m.getSnippet().split("\n")[0] + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
        return out;
    }

    @Test
    public void followsTheDriverAndCentresFromTheMenu() {
        TrackData.signedInRestaurant();
        TrackData.driverAndBranches("small");
        Device.db().child("BuyerRegion").child("br1").setValue(Device.map("name", "Abdoun"));
        Device.fs("Order/o1", TrackData.order("shipping", "0"));
        // A small driver's position is read from Car_Location/<driverId>/l as a [lat, lng] list.
        Device.db().child("Car_Location").child("d1").child("l").setValue(Arrays.asList(31.96, 35.92));
        TrackingAV av = open("o1");

        String screen = Device.screen(av);
        for (String s : new String[]{"Sami ( 17 )", "Abdoun", "Lina", "JD12.50", "JD2.00", "On the way to you"}) {
            assertTrue(s, screen.contains(s));
        }
        GoogleMap map = map(av);
        // Markers come in the order buyer, driver, then each branch.
        assertEquals(Arrays.asList("The buyer 31.99,35.93", "Sami 31.96,35.92", "Branch 1 - Main branch 31.95,35.91", "Branch 2 - Mall 31.97,35.87"), markers(map));

        Device.db().child("Car_Location").child("d1").child("l").setValue(Arrays.asList(31.97, 35.94));
        Device.run(100);
        // The driver marker moves in place: it stays at index 1 with the new position.
        assertEquals("Sami 31.97,35.94", markers(map).get(1));

        Menu menu = shadowOf(av).getOptionsMenu();
        menu.performIdentifierAction(R.id.trackingMenu_buyer, 0);
        assertEquals(new LatLng(31.99, 35.93), map.getCameraPosition().target);
        // Centring on the buyer also sets zoom 18.
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        menu.performIdentifierAction(R.id.trackingMenu_driver, 0);
        // The driver item centres on the latest position, not the one the screen opened with.
        assertEquals(new LatLng(31.97, 35.94), map.getCameraPosition().target);

        Device.db().child("Car_Location").child("d1").removeValue();
        Device.run(100);
        assertEquals(3, map.getMarkers().size());
        // With the driver location gone its marker is removed, leaving three, and the camera falls
        // back to the first branch.
        assertEquals(new LatLng(31.95, 35.91), map.getCameraPosition().target);
    }

    @Test
    public void bigDriverIsTrackedOnVanLocationForABranchOrder() {
        TrackData.signedInRestaurant();
        TrackData.driverAndBranches("big");
        Map<String, Object> order = TrackData.order("shipping", "1");
        order.put("orderType", "branch");
        // A branch order without buyerLatLng gets no buyer marker.
        order.remove("buyerLatLng");
        Device.fs("Order/o1", order);
        // This Car_Location value must be ignored: a big driver's marker uses Van_Location, as the
        // assertion below shows.
        Device.db().child("Car_Location").child("d1").child("l").setValue(Arrays.asList(1.0, 1.0));
        Device.db().child("Van_Location").child("d1").child("l").setValue(Arrays.asList(31.98, 35.9));
        TrackingAV av = open("o1");

        assertTrue(Device.screen(av).contains("Main branch"));
        assertFalse(Device.screen(av).contains("Cancel order"));
        assertEquals(Arrays.asList("Sami 31.98,35.9", "Branch 1 - Main branch 31.95,35.91", "Branch 2 - Mall 31.97,35.87"), markers(map(av)));
    }

    @Test
    public void finalStatesAndOrdersThatCannotBeTracked() {
        TrackData.signedInRestaurant();
        TrackData.driverAndBranches("small");
        Device.fs("Order/o1", TrackData.order("completed", "1"));
        Device.fs("Order/o2", TrackData.order("canceled", "0"));
        Map<String, Object> noDriver = TrackData.order("shipping", "0");
        noDriver.remove("driverId");
        Device.fs("Order/o3", noDriver);

        assertTrue(Device.screen(open("o1")).contains("This order is completed"));
        assertTrue(Device.screen(open("o2")).contains("This order was canceled"));
        // Clears earlier start requests so Device.started returns the activity that opening o3
        // asks for.
        shadowOf(APP).clearNextStartedActivities();
        open("o3");
        // An order without driverId cannot be followed, so the screen hands off to TaskLevelAV.
        assertEquals(TaskLevelAV.class.getName(), Device.started().getComponent().getClassName());
        TrackingAV missing = open("o9");
        assertTrue(missing.isFinishing());
        assertEquals("Missing information", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelsAWaitingOrderAndShowsTheRefusal() {
        TrackData.signedInRestaurant();
        TrackData.driverAndBranches("small");
        Device.fs("Order/o1", TrackData.order("shipping", "0"));
        Device.fs("Order/o2", TrackData.order("shipping", "0"));

        TrackingAV av = open("o1");
        av.findViewById(R.id.avTracking_txt_footer_cancel).performClick();
        // Cancelling asks for confirmation in the dialog held in Var.mAlert; the positive button
        // confirms.
        Var.mAlert.findViewById(R.id.dialogConfirm_txt_positive).performClick();
        Device.run(800);
        assertTrue(Device.screen(av).contains("This order was canceled"));
        // The cancel is written to Firestore by setting the order's level to canceled.
        assertEquals("canceled", FirebaseFirestore.getInstance().collection("Order").document("o1").get().getResult().getString("level"));

        av = open("o2");
        // The status changes after the screen opened but before confirming, so the refusal shows
        // that the cancel checks the order again at confirm time.
        FirebaseFirestore.getInstance().collection("Order").document("o2").update(Device.map("status", "1"));
        av.findViewById(R.id.avTracking_txt_footer_cancel).performClick();
        Var.mAlert.findViewById(R.id.dialogConfirm_txt_positive).performClick();
        Device.run(800);
        assertEquals("This order can no longer be canceled", ShadowToast.getTextOfLatestToast());
        assertEquals("shipping", FirebaseFirestore.getInstance().collection("Order").document("o2").get().getResult().getString("level"));
    }

    @Test
    public void opensChatCallAndTaskDetails() {
        TrackData.signedInRestaurant();
        TrackData.driverAndBranches("small");
        Map<String, Object> order = TrackData.order("shipping", "0");
        order.put("task", "of1");
        Device.fs("Order/o1", order);
        TrackingAV av = open("o1");
        shadowOf(APP).clearNextStartedActivities();

        av.findViewById(R.id.avTracking_txt_footer_chat).performClick();
        Intent chat = Device.started();
        assertEquals(ChatRoomAV.class.getName(), chat.getComponent().getClassName());
        assertEquals("o1", chat.getStringExtra("order_id"));
        // The chat partner is the order's driver, d1.
        assertEquals("d1", chat.getStringExtra("other_id"));

        av.findViewById(R.id.avTracking_txt_footer_callCaptain).performClick();
        Intent call = Device.started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0791111111", call.getDataString());

        // An order that has a task shows no cancel option.
        assertFalse(Device.screen(av).contains("Cancel order"));
        av.findViewById(R.id.avTracking_txt_footer_taskDetails).performClick();
        Intent details = Device.started();
        assertEquals(OfferatOrderDetailsAV.class.getName(), details.getComponent().getClassName());
        assertEquals("of1", details.getStringExtra("offeratOrderID"));
        // Null here means that each click started exactly one activity.
        assertNull(Device.started());
    }
}
