/*
 * Robolectric tests of the Yala B driver call from the home screen. Each test seeds the realtime
 * database and Firestore through YalaData and Device, fills the Yala B inputs on HomeAV, presses
 * the yala button, then reads back what the app wrote. The open call is found under
 * YalaCustomerCall, the pushes to drivers are read from the local FCM outbox, and driver approvals
 * are fed in as incoming pushes to FcmService. Results are checked on the Order, Notification,
 * Event and PotentialOrder documents and on the screen's text, with simulated time moved on by
 * Device.pass to reach the countdown's end.
 */
package com.braretor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.braretor.store.activity.HomeAV;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.iface.YalaASearcherCallback;
import com.braretor.store.localmodel.NearbyDriver;
import com.braretor.store.localmodel.YalaBInputs;
import com.braretor.store.sheet.LocatingSheet;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.YalaASearcherHP;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.paperdb.Paper;

/** Jobs 22 and 23: Yala B calls the nearby drivers, hires the one who approves, or falls back. */
public class YalaBCallTest extends AppTest {

    /**
     * Seeds restaurant r1 with only the distance system on and a company ratio of 0.15, which
     * later travels in the call. It also adds two B drivers near the main branch: d1 about 0.33 km
     * north (0.003 degrees of latitude) and d2 about 1.67 km south, so d1 ranks before d2.
     */
    private static void near() {
        YalaData.restaurant(false, true, false);
        Device.db("CompanyRatio").setValue(Device.map("ratio", "0.15"));
        YalaData.driver("d1", "B", YalaData.LAT + 0.003, YalaData.LNG);
        YalaData.driver("d2", "B", YalaData.LAT - 0.015, YalaData.LNG);
    }

    /**
     * Waits up to 5 seconds for an open call that has already been pushed to at least one driver,
     * then returns its key. Callers therefore see the first batch sent before they assert on it.
     */
    private static String searching() {
        Device.until(() -> YalaData.callId() != null && !YalaData.called(YalaData.callId()).isEmpty(), 5000);
        return YalaData.callId();
    }

    @Test
    public void callsTheFittingNearbyDriversInBatchesUnderTheCountdown() throws Exception {
        near();
        // Each extra driver differs from a ready driver in one way: d3 is category A, d4 has
        // credit 0.1 instead of 5, d5 holds a shipping order, d6 loses its token, d7 is marked
        // under DistributeDriver for r1, and d8 stands about 5.5 km away. Only d1 and d2 are
        // expected to be called.
        YalaData.driver("d3", "A", YalaData.LAT + 0.002, YalaData.LNG);
        YalaData.driver("d4", "B", YalaData.LAT + 0.002, YalaData.LNG);
        Device.fs("CaptainAmount/d4", Device.map("amount", "0.1"));
        YalaData.driver("d5", "B", YalaData.LAT + 0.002, YalaData.LNG);
        Device.fs("Order/o5", Device.map("driverId", "d5", "level", "shipping"));
        YalaData.driver("d6", "B", YalaData.LAT + 0.002, YalaData.LNG);
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("Token/driver/Token").document("d6").delete();
        YalaData.driver("d7", "B", YalaData.LAT + 0.002, YalaData.LNG);
        Device.db("DistributeDriver/r1/d7").setValue(true);
        YalaData.driver("d8", "B", YalaData.LAT + 0.05, YalaData.LNG);
        HomeAV home = HomeData.home().get();

        home.findViewById(R.id.sheetYalaBInputs_txt_branch).performClick();
        YalaData.tap("Main branch");
        YalaData.typedArea(home, " Near the mall ");
        ((EditText) home.findViewById(R.id.sheetYalaBInputs_edt_deliveryFees)).setText("2");
        ((CheckBox) home.findViewById(R.id.sheetYalaBInputs_box_bag)).setChecked(true);
        // The order value is still empty here, so the press is refused with the fill-all toast and
        // no call is opened.
        YalaData.yala(home);
        assertEquals(home.getString(R.string.please_fill_all_inputs), ShadowToast.getTextOfLatestToast());
        assertNull(YalaData.callId());

        ((EditText) home.findViewById(R.id.sheetYalaBInputs_edt_orderValue)).setText("15");
        YalaData.yala(home);
        String callId = searching();
        // The first batch holds only the nearest fitting driver, d1.
        assertEquals(Collections.singletonList("d1"), YalaData.called(callId));
        // After 15 seconds the countdown reads 24s or 25s, which puts it near 40 seconds at the
        // start. d2 then gets the call in the next batch within 8 more seconds.
        Device.pass(Duration.ofSeconds(15), 200);
        assertTrue(Device.screen(home).matches("(?s).*\n2[45]s\n.*"));
        assertTrue(Device.until(() -> YalaData.called(callId).size() == 2, 8000));
        assertEquals(Arrays.asList("d1", "d2"), YalaData.called(callId));

        // In the push to d1, the typed area arrives trimmed of its spaces and the fee "2" is sent
        // with two decimals. The branch point comes from b1 and the area name from its work area
        // a1.
        JSONObject call = YalaData.callData(callId, "d1");
        assertEquals("token-d1", call.getString("to"));
        JSONObject data = call.getJSONObject("data");
        assertEquals("yala_customer_call", data.getString("ntf_type"));
        assertEquals("Main branch", data.getString("branch"));
        assertEquals("r1", data.getString("sender_id"));
        assertEquals("Sample Kitchen", data.getString("store_name"));
        assertEquals("31.95,35.91", data.getString("branch_latlng"));
        assertEquals("Near the mall", data.getString("customer_address"));
        assertEquals("2.00", data.getString("deliveryPrice"));
        assertEquals("0.15", data.getString("companyRatio"));
        assertEquals("15", data.getString("orderValue"));
        assertTrue(data.getBoolean("isBagRequired"));
        assertEquals("Amman", data.getString("areaName"));
        // A called driver is booked for r1 under BookDriver, while the drivers passed over stay
        // unbooked.
        assertEquals("r1", Device.value("BookDriver/d2"));
        assertNull(Device.value("BookDriver/d3"));
        assertNull(Device.value("BookDriver/d7"));
        assertNull(Device.value("BookDriver/d8"));
    }

    @Test
    public void approvalHiresTheFirstApproverWithoutAShipment() throws Exception {
        near();
        HomeAV home = HomeData.home().get();
        // A typed area name gives way to the region picked after it.
        YalaData.typedArea(home, "Near the mall");
        YalaData.inputsByRegion(home, "Abdoun", "12", "2");
        YalaData.yala(home);
        String callId = searching();
        assertEquals("Abdoun", YalaData.callData(callId, "d1").getJSONObject("data").getString("customer_address"));

        // An approval that names another call id must create no order.
        YalaData.approve("d1", "another-call");
        assertTrue(Device.docs("Order").isEmpty());
        // d1 now holds a shipping order of its own, so its approval is passed over and d2,
        // approving second, is hired.
        Device.fs("Order/busy", Device.map("driverId", "d1", "level", "shipping"));
        YalaData.approve("d1", callId);
        YalaData.approve("d2", callId);
        // Waits until the busy order and the new one both exist and the call is closed.
        Device.until(() -> Device.docs("Order").size() == 2 && YalaData.callId() == null, 3000);

        Map<String, Object> order = null;
        // Only the hired order carries storeId r1; the busy document has none.
        for (Map<String, Object> o : Device.docs("Order")) if ("r1".equals(o.get("storeId"))) order = o;
        assertEquals("d2", order.get("driverId"));
        assertEquals("1", order.get("yalaType"));
        assertEquals("g1", order.get("buyerRegionId"));
        assertEquals("12", order.get("orderValue"));
        assertEquals("2.00", order.get("deliveryPrice"));
        assertEquals("0.15", order.get("companyRatio"));
        // The numeric order id, filed under today's dd_MM_yyyy key, points back to the new order's
        // id.
        String day = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
        assertEquals(order.get("orderId"), com.google.firebase.firestore.FirebaseFirestore.getInstance()
                .collection("NumericOrderID/" + day + "/ids").document((String) order.get("numericOrderId")).get().getResult().get("serverOrderId"));
        assertEquals("0", Device.docs("Driver_Order").get(0).get(order.get("orderId")));
        assertEquals("a1", Device.docs("RestaurantsStatement").get(0).get("areaId"));
        // d2 gets new_order, d1 is told another driver was hired, and both called drivers get
        // call-ended.
        assertEquals(Collections.singletonList("driver/d2/null"), YalaData.notifications("new_order"));
        assertEquals(Collections.singletonList("driver/d1/null"), YalaData.notifications("yala_customer_another_driver_hired"));
        assertEquals(2, YalaData.notifications("yala_customer_call_ended").size());
        assertTrue(Device.screen(home).contains(home.getString(R.string.yala_another_order)));
    }

    @Test
    public void nobodyApprovesThenBusyRetryAndExitEndsTheCall() {
        near();
        HomeAV home = HomeData.home().get();
        YalaData.inputsByRegion(home, "Abdoun", "12", "2");
        YalaData.yala(home);
        String first = searching();
        // Running 41 seconds with nobody approving outlasts the countdown. The call is removed, a
        // busy event is logged, and the admin topic is notified. Both drivers get call-ended, one
        // PotentialOrder keeps the order value 12, and the retry button shows.
        Device.pass(Duration.ofSeconds(41), 200);

        assertNull(YalaData.callId());
        assertEquals("EVENT_ID_YALA_CUSTOMER_BUSY", Device.docs("Event").get(0).get("type"));
        assertEquals(Collections.singletonList("topic/null/ADMIN_NTFS_TOPDELIVERY_v2"), YalaData.notifications("yala_customer_busy"));
        assertEquals(Arrays.asList("driver/d1/null", "driver/d2/null"), sorted(YalaData.notifications("yala_customer_call_ended")));
        List<Map<String, Object>> potential = Device.docs("PotentialOrder");
        assertEquals(1, potential.size());
        assertEquals("12", potential.get(0).get("orderValue"));
        assertTrue(Device.screen(home).contains(home.getString(R.string.retry)));

        // A retry that finds nobody near makes no call and tells the first call's drivers nothing more.
        Device.db("Car_Location").removeValue();
        home.findViewById(R.id.sheetYalaBRetry_card_retry).performClick();
        Device.run(500);
        assertTrue(Device.screen(home).contains(home.getString(R.string.retry)));
        assertEquals(2, YalaData.notifications("yala_customer_call_ended").size());

        // With the drivers back, the retry opens a call under a new id and adds no second
        // PotentialOrder.
        YalaData.driver("d1", "B", YalaData.LAT + 0.003, YalaData.LNG);
        YalaData.driver("d2", "B", YalaData.LAT - 0.015, YalaData.LNG);
        home.findViewById(R.id.sheetYalaBRetry_card_retry).performClick();
        String second = searching();
        assertNotEquals(first, second);
        assertEquals(1, Device.docs("PotentialOrder").size());

        // Back then exit ends the open call, and the two called drivers get call-ended again,
        // bringing the total to 4.
        home.onBackPressed();
        YalaData.tap(home.getString(R.string.exit));
        assertNull(YalaData.callId());
        assertEquals(4, YalaData.notifications("yala_customer_call_ended").size());
    }

    @Test
    public void creditBranchGonePotentialOrderClosedCountryAndBlockedStoreAreRefused() {
        near();
        // A non-zero default tariff on b1 refuses the branch with the not-permitted toast and
        // clears the chosen branch from the stored inputs.
        Device.db("BranchTariff/r1/b1/defaultTariff").setValue("1.5");
        HomeAV home = HomeData.home().get();
        YalaData.inputsByRegion(home, "Abdoun", "12", "2");
        YalaData.yala(home);
        assertEquals(home.getString(R.string.this_branch_not_permitted_to_use_yala_b), ShadowToast.getTextOfLatestToast());
        assertNull(((YalaBInputs) Paper.book().read("CURRENT_YALA_B_INPUTS")).branch);

        // A tariff of 0 lets the branch pass; the Yala B sheet is reopened before the inputs are
        // filled again.
        Device.db("BranchTariff/r1/b1/defaultTariff").setValue("0");
        home.findViewById(R.id.sheetYala_txt_yalaB).performClick();
        YalaData.inputsByRegion(home, "Abdoun", "12", "2");
        // The stored inputs are edited in Paper to name a potential order that does not exist. The
        // press is refused and the stored potentialId is cleared.
        YalaBInputs in = Paper.book().read("CURRENT_YALA_B_INPUTS");
        in.potentialId = "gone";
        Paper.book().write("CURRENT_YALA_B_INPUTS", in);
        YalaData.yala(home);
        assertEquals(home.getString(R.string.this_order_is_no_longer_potential), ShadowToast.getTextOfLatestToast());
        assertNull(YalaData.callId());
        assertNull(((YalaBInputs) Paper.book().read("CURRENT_YALA_B_INPUTS")).potentialId);

        // Switching Jordan off among the operating countries gives the same refusal as the credit
        // branch. It is switched back on so that only the block flag decides the last case.
        Device.db("Administration/OperatingCountries/jo").setValue(false);
        YalaData.inputsByRegion(home, "Abdoun", "12", "2");
        YalaData.yala(home);
        assertEquals(home.getString(R.string.this_branch_not_permitted_to_use_yala_b), ShadowToast.getTextOfLatestToast());
        assertNull(YalaData.callId());
        Device.db("Administration/OperatingCountries/jo").setValue(true);

        Device.db("Restaurant/r1/block").setValue(true);
        YalaData.inputsByRegion(home, "Abdoun", "12", "2");
        YalaData.yala(home);
        assertEquals(home.getString(R.string.block_dialog_message), ShadowToast.getTextOfLatestToast());
        assertNull(YalaData.callId());
    }

    @Test
    public void withNobodyNearTheOrderWaitsOrTheSearchCrossesToA() {
        YalaData.restaurant(false, true, false);
        // With no drivers anywhere and YalaBPending enabled, the press leaves an Order with no
        // driver at the shipping level and shows the busy message.
        Device.db("YalaBPending").setValue(Device.map("enabled", true));
        HomeAV home = HomeData.home().get();
        YalaData.inputsByRegion(home, "Abdoun", "12", "2");
        YalaData.yala(home);
        Device.until(() -> !Device.docs("Order").isEmpty(), 3000);
        Map<String, Object> pending = Device.docs("Order").get(0);
        assertNull(pending.get("driverId"));
        assertEquals("shipping", pending.get("level"));
        assertTrue(Device.screen(home).contains(home.getString(R.string.all_our_drivers_are_busy_now)));

        // With cross search from B to A and hub ties on, d4 is the nearer A driver but is tied to
        // r9. d3 is therefore hired with the edited value 13, and the busy message goes away.
        Device.db("Config/CrossSearchBToA").setValue(true);
        Device.db("HUB/Tie/enabled").setValue(true);
        YalaData.driver("d4", "A", YalaData.LAT + 0.002, YalaData.LNG);
        Device.db("Captain/d4/tiedRestaurantId").setValue("r9");
        YalaData.driver("d3", "A", YalaData.LAT - 0.015, YalaData.LNG);
        home.findViewById(R.id.sheetYalaBRetry_txt_edit).performClick();
        YalaData.inputsByRegion(home, "Abdoun", "13", "3");
        YalaData.yala(home);
        Device.until(() -> Device.docs("Order").size() == 2, 3000);
        Map<String, Object> hired = null;
        for (Map<String, Object> o : Device.docs("Order")) if (o.get("driverId") != null) hired = o;
        assertNotNull(hired);
        assertEquals("d3", hired.get("driverId"));
        assertEquals("13", hired.get("orderValue"));
        assertEquals(Collections.singletonList("driver/d3/null"), YalaData.notifications("new_order"));
        assertFalse(Device.screen(home).contains(home.getString(R.string.all_our_drivers_are_busy_now)));

        // A later search on the same screen that nobody approves falls back again when time runs out.
        YalaData.driver("d1", "B", YalaData.LAT + 0.003, YalaData.LNG);
        home.findViewById(R.id.sheetYala_txt_yalaB).performClick();
        YalaData.inputsByRegion(home, "Abdoun", "14", "2");
        YalaData.yala(home);
        Device.until(() -> YalaData.callId() != null, 3000);
        // A search that nobody approves within 41 seconds adds a third, driverless order and
        // brings the busy message back.
        Device.pass(Duration.ofSeconds(41), 200);
        Device.until(() -> Device.docs("Order").size() == 3, 3000);
        assertTrue(Device.screen(home).contains(home.getString(R.string.all_our_drivers_are_busy_now)));

        // A next search that finds nobody near and crosses to A tells the drivers called before nothing.
        Device.db("Car_Location/d1").removeValue();
        YalaData.driver("d5", "A", YalaData.LAT - 0.01, YalaData.LNG);
        home.findViewById(R.id.sheetYalaBRetry_txt_edit).performClick();
        YalaData.inputsByRegion(home, "Abdoun", "15", "2");
        YalaData.yala(home);
        Device.until(() -> Device.docs("Order").size() == 4, 3000);
        // Only d3 and d5 ever get new_order, and no driver is told another driver was hired.
        assertEquals(Arrays.asList("driver/d3/null", "driver/d5/null"), sorted(YalaData.notifications("new_order")));
        assertTrue(YalaData.notifications("yala_customer_another_driver_hired").isEmpty());
    }

    @Test
    public void aPointOnTheMapAfterATypedAreaNameIsTheCustomerAddress() throws Exception {
        near();
        // A driving price is set so that the map point gets a price, and the test waits until that
        // price is kept.
        Device.db("DrivingPrice").setValue(Device.map("standard", "1", "kilo", "0.5"));
        HomeAV home = HomeData.home().get();
        home.findViewById(R.id.sheetYalaBInputs_txt_branch).performClick();
        YalaData.tap("Main branch");
        YalaData.typedArea(home, "Near the mall");
        home.findViewById(R.id.sheetYalaBInputs_txt_customerAddress).performClick();
        YalaData.tap(home.getString(R.string.location_on_map));
        LocatingSheet sheet = (LocatingSheet) home.getSupportFragmentManager().findFragmentByTag("LOCATING_SHEET_TAG");
        sheet.getView().findViewById(R.id.sheetLocating_txt_submit).performClick();
        Device.until(() -> ((YalaBInputs) Paper.book().read("CURRENT_YALA_B_INPUTS")).price != null, 5000);
        ((EditText) home.findViewById(R.id.sheetYalaBInputs_edt_orderValue)).setText("15");
        YalaData.yala(home);
        String callId = searching();
        // The customer address is the submitted map point as latitude and longitude with six
        // decimals, not the area name typed before it.
        assertEquals("31.972785, 35.938752", YalaData.callData(callId, "d1").getJSONObject("data").getString("customer_address"));
    }

    /** A priority driver picked by the A searcher and not used leaves nobody next, not an earlier or no ranking. */
    @Test
    public void afterAnUnusedPriorityPickTheSearcherHasNobodyNext() {
        YalaData.restaurant(false, true, false);
        YalaData.driver("d3", "A", YalaData.LAT + 0.002, YalaData.LNG);
        YalaData.driver("d4", "A", YalaData.LAT - 0.015, YalaData.LNG);
        // d4 is farther (1.67 km against about 0.22 km for d3) but is marked as a priority driver,
        // so the searcher's first result is d4.
        Device.fs("PriorityDrivers/d4", Device.map("on", true));
        HomeAV home = HomeData.home().get();
        Branch branch = Device.db("Branch/r1/b1").get().getResult().getValue(Branch.class);
        branch.setId("b1");
        List<String> told = new ArrayList<>();
        // The searcher works directly on branch b1, whose id is set by hand on the value read from
        // the snapshot.
        YalaASearcherHP searcher = new YalaASearcherHP(branch, 5.0, "car", Auth.getCurrentUser(), home);
        // Each callback appends its outcome to told, so the list records the order in which
        // results arrive.
        searcher.run(new YalaASearcherCallback() {
            @Override
            public void onFailure(String errorMsg) {
                told.add("failure");
            }

            @Override
            public void onResult(NearbyDriver driver) {
                told.add(driver.getId());
            }

            @Override
            public void onPend() {
                told.add("pend");
            }
        });
        Device.until(() -> !told.isEmpty(), 5000);
        // Asking for the next driver after the unused pick must only add pend; d3 is never
        // offered.
        searcher.nextSortedDriver();
        assertEquals(Arrays.asList("d4", "pend"), told);
    }

    /**
     * Sorts in place and returns the same list, so the assertions do not depend on the order of
     * the Notification documents.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }
}
