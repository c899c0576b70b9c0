/*
 * Robolectric tests of the home screen's top-delivery list. Each test seeds Firestore (fs) and the
 * realtime database (db) through the OrdersData and Device helpers, then opens the list with
 * topDelivery. It then drives rows, bottom sheets and dialogs, and asserts on stored documents,
 * started intents and toasts. Device.run and Device.pass are called between actions so that
 * assertions read the state after loading and writing have finished. Rows are located by text, so
 * each order's number or value must be unique on screen.
 */
package com.braretor.store;

import static com.braretor.store.Device.db;
import static com.braretor.store.Device.doc;
import static com.braretor.store.Device.fs;
import static com.braretor.store.Device.map;
import static com.braretor.store.Device.texts;
import static com.braretor.store.OrdersData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.activity.ChatRoomAV;
import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.OfferatOrderDetailsAV;
import com.braretor.store.activity.TrackingAV;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import io.paperdb.Paper;

/** The top-delivery lists of home (jobs 24 to 29). */
@Config(qualifiers = "h2000dp")
public class TopDeliveryOrdersTest extends AppTest {

    /**
     * Opens home, taps the entry labelled "Top delivery" and lets Device.run process the load, so
     * callers get a home whose list is already filled.
     */
    private HomeAV topDelivery() {
        HomeAV home = home();
        find(home, "Top delivery").performClick();
        Device.run(400);
        return home;
    }

    /**
     * Flattens every text under the top-delivery root into one string; tests search it with
     * contains and indexOf, so a row's position in the string shows its order in the list.
     */
    private static String screen(HomeAV home) {
        return texts(home.findViewById(R.id.topDeliveryHome_pRelv_root));
    }

    /**
     * Reads the selection checkbox of the row containing the given text; used to check that
     * selections survive clears, declined confirms and reloads.
     */
    private static boolean checked(HomeAV home, String text) {
        return ((CheckBox) row(home, text).findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void listsThisStoresOrdersNewestFirstThenByStatusWithTheirDrivers() {
        // o5 belongs to store r2 and o6 carries offerat true, and neither may be listed; o7 and o8
        // are completed and differ only in driver, value and their last number, 300 versus 420.
        store();
        captain("d1", "Omar", "0790000001");
        captain("d2", "Sami", "0790000002");
        order("o1", "111", "shipping", "0", "d1", 10);
        order("o2", "222", "shipping", "1", "d2", 1);
        order("o3", "333", "shipping", "0", "", 2);
        order("o4", "444", "shipping", "0", "", 5, "task", "t4");
        task("t4", "904", "preparing", "prepareDuration", "20");
        order("o5", "555", "shipping", "0", "", 1, "storeId", "r2");
        order("o6", "666", "shipping", "0", "", 1, "offerat", true);
        order("o7", "777", "completed", "2", "d2", 300, "orderValue", "7");
        order("o8", "888", "completed", "2", "d1", 420, "orderValue", "8");

        HomeAV home = topDelivery();
        String s = screen(home);
        // The asserted order puts the status "0" rows #333, #444 and #111 (last numbers 2, 5, 10)
        // ahead of #222, whose status is "1" even though its number, 1, is the smallest. #444 has
        // no driver but its task t4 is preparing, so it gets a different label from #333.
        int i3 = s.indexOf("To restaurant  #333"), i4 = s.indexOf("Waiting to hire a captain  #444"),
                i1 = s.indexOf("To restaurant  #111"), i2 = s.indexOf("To customer  #222");
        assertTrue(s, i3 >= 0 && i3 < i4 && i4 < i1 && i1 < i2);
        // Driver name and phone come from the captain record that matches each order's driverId.
        assertTrue(s, texts(row(home, "#111")).contains("Captain // Omar\nCaptain phone // 0790000001\n"));
        assertTrue(s, texts(row(home, "#222")).contains("Captain // Sami\nCaptain phone // 0790000002\n"));
        assertFalse(s, s.contains("#555") || s.contains("#666"));

        // The completed tab shows o7 but neither o8 nor any shipping order.
        click(home, R.id.topDeliveryHome_txt_completed);
        s = screen(home);
        assertTrue(s, s.contains("Order value // JD7.00") && s.contains("Captain // Sami"));
        assertFalse(s, s.contains("JD8.00") || s.contains("#111"));
    }

    @Test
    public void cancelsAnOrderWithTheReasonPickedAndReloads() {
        store();
        // The reasons seeded here are the two Arabic labels listed in the sheet; the second one
        // requires typed text.
        reasons();
        order("o1", "111", "shipping", "0", "", 10);
        order("o3", "333", "shipping", "0", "", 2);
        HomeAV home = topDelivery();

        // Cancel opens a bottom sheet found by the tag "MyBottomSheetTag", whose text starts with
        // the order number.
        click(row(home, "#111"), R.id.itemOrder_txt_cancel);
        View sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("MyBottomSheetTag")).getView();
        assertTrue(texts(sheet), texts(sheet).contains("111\nCancellation reason\nالزبون ألغى\nسبب آخر\n"));
        TextView error = sheet.findViewById(R.id.txt_error_message);
        // Submitting with nothing picked, and then with the free-text reason picked but left
        // empty, each sets a different error and leaves the order at shipping.
        click(sheet, R.id.btn_cancel_order);
        assertEquals("You must select a reason", error.getText().toString());
        find(sheet, "سبب آخر").performClick();
        click(sheet, R.id.btn_cancel_order);
        assertEquals("You must add a reason", error.getText().toString());
        assertEquals("shipping", doc("Order/o1").get("level"));

        ((EditText) sheet.findViewById(R.id.edtxt_add_reason)).setText("closed early");
        click(sheet, R.id.btn_cancel_order);
        Device.run(600);
        Map<String, Object> o1 = doc("Order/o1");
        assertEquals("canceled", o1.get("level"));
        // The stored reason joins the picked label and the typed text with " - ".
        assertEquals("سبب آخر - closed early", o1.get("cancel_reason"));
        // After two seconds the list reloads without the canceled #111.
        Device.pass(Duration.ofMillis(2000), 400);
        String s = screen(home);
        assertTrue(s, s.contains("#333") && !s.contains("#111"));

        // Picked up while the sheet is open: the server's refusal is shown.
        click(row(home, "#333"), R.id.itemOrder_txt_cancel);
        sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("MyBottomSheetTag")).getView();
        // Status "1" is written straight to Firestore after the sheet is open, so the cancel is
        // refused: the level stays shipping and a toast explains why.
        fs().collection("Order").document("o3").update(map("status", "1"));
        find(sheet, "الزبون ألغى").performClick();
        click(sheet, R.id.btn_cancel_order);
        Device.run(600);
        assertEquals("shipping", doc("Order/o3").get("level"));
        assertEquals("This order can no longer be canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRotationWhileTheReasonSheetIsOpenClosesIt() {
        store();
        reasons();
        order("o1", "111", "shipping", "0", "", 10);
        // Built by hand rather than through topDelivery because recreate needs the
        // ActivityController.
        ActivityController<HomeAV> c = Robolectric.buildActivity(HomeAV.class, new Intent()).setup();
        Device.run(50);
        find(c.get(), "Top delivery").performClick();
        Device.run(400);
        click(row(c.get(), "#111"), R.id.itemOrder_txt_cancel);
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("MyBottomSheetTag") != null);

        // recreate rebuilds the activity as a configuration change does; the new instance holds no
        // sheet and nothing was canceled.
        c.recreate();
        Device.run(400);

        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("MyBottomSheetTag"));
        assertEquals("shipping", doc("Order/o1").get("level"));
    }

    @Test
    public void cancelsTheCheckedOrdersAfterConfirmAndKeepsTheRefused() {
        store();
        order("o1", "111", "shipping", "0", "", 10);
        order("o2", "222", "shipping", "1", "", 5);
        order("o3", "333", "shipping", "0", "", 2);
        HomeAV home = topDelivery();
        View options = home.findViewById(R.id.ln_order_options);
        // The bulk options bar stays hidden until some row is checked.
        assertEquals(View.GONE, options.getVisibility());

        click(row(home, "#111"), R.id.checkbox);
        click(row(home, "#333"), R.id.checkbox);
        assertEquals(View.VISIBLE, options.getVisibility());
        // Clear all unchecks every row and hides the bar again.
        click(home, R.id.btnClearAllOrders);
        assertFalse(checked(home, "#111") || checked(home, "#333"));
        assertEquals(View.GONE, options.getVisibility());

        for (String n : new String[]{"#111", "#222", "#333"}) click(row(home, n), R.id.checkbox);
        click(home, R.id.btnCancelAllOrders);
        // Declining the confirm dialog changes nothing: the bar stays visible and all three rows
        // stay checked.
        click(dialog().getWindow().getDecorView(), R.id.dialogConfirm_txt_negative);
        assertEquals(View.VISIBLE, options.getVisibility());
        assertTrue(checked(home, "#111") && checked(home, "#222") && checked(home, "#333"));
        click(home, R.id.btnCancelAllOrders);
        assertEquals("shipping", doc("Order/o1").get("level"));
        // Orders are canceled only after the positive button. o1 and o3 (status "0") become
        // canceled, while o2 (status "1") is refused with a toast, stays listed and stays checked
        // after the reload.
        click(dialog().getWindow().getDecorView(), R.id.dialogConfirm_txt_positive);
        Device.run(800);
        assertEquals("canceled", doc("Order/o1").get("level"));
        assertEquals("canceled", doc("Order/o3").get("level"));
        assertEquals("shipping", doc("Order/o2").get("level"));
        assertEquals("This order can no longer be canceled", ShadowToast.getTextOfLatestToast());
        String s = screen(home);
        assertTrue(s, s.contains("#222") && !s.contains("#111") && !s.contains("#333"));
        assertTrue(checked(home, "#222"));
    }

    @Test
    public void addsOrdersLikeAnotherWithTheSameDriver() {
        store();
        captain("d1", "Omar", "0790000001");
        order("o1", "111", "shipping", "0", "d1", 10, "orderValue", "12", "branchId", "b1");
        HomeAV home = topDelivery();

        // Add opens a dialog whose same-driver box is shown and already checked, because the row
        // has driver d1.
        click(row(home, "#111"), R.id.itemOrder_txt_add);
        Dialog d = dialog();
        CheckBox sameDriver = d.findViewById(R.id.dialogAddOrder_checkBox_sameDriver);
        assertTrue(sameDriver.getVisibility() == View.VISIBLE && sameDriver.isChecked());
        ((Spinner) d.findViewById(R.id.dialogAddOrder_spinner_ordersNumber)).setSelection(1);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the positive button only shows the connection toast and the
        // dialog stays open; the saved network info is restored before retrying.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(d.getWindow().getDecorView(), R.id.dialogAddOrder_txt_positive);
        assertEquals(home.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        click(d.getWindow().getDecorView(), R.id.dialogAddOrder_txt_positive);
        Device.run(800);
        assertEquals("2 order(s) added", ((TextView) dialog().findViewById(R.id.dialogInform_txt_title)).getText().toString());

        // The new orders point back to o1 through parentOrderId, keep driver d1, and show under
        // shipping with the "To restaurant" label and their own numbers.
        List<DocumentSnapshot> added = fs().collection("Order").whereEqualTo("parentOrderId", "o1").get().getResult().getDocuments();
        assertEquals(2, added.size());
        click(home, R.id.topDeliveryHome_txt_shipping);
        String s = screen(home);
        for (DocumentSnapshot a : added) {
            assertEquals("d1", a.get("driverId"));
            assertTrue(s, s.contains("To restaurant  #" + a.get("numericOrderId")));
        }
    }

    @Test
    public void ratesTheDriverOfTheRowAndHidesItsButton() {
        store();
        captain("d1", "Omar", "0790000001");
        captain("d2", "Sami", "0790000002");
        order("o7", "777", "completed", "2", "d2", 30, "orderValue", "7");
        order("o8", "888", "completed", "2", "d1", 60, "orderValue", "8");
        // d1 already has rate 4.5 over 2 ratings; d2 has no rating document.
        fs().collection("DriversRating").document("d1").set(map("driverName", "Omar", "rate", 4.5, "ratingCount", 2L));
        HomeAV home = topDelivery();
        click(home, R.id.topDeliveryHome_txt_completed);

        // Completed rows are found by their order value, JD7.00 for d2 and JD8.00 for d1.
        click(row(home, "JD7.00"), R.id.btnRateDriver);
        Dialog d = dialog();
        assertEquals("Sami", ((TextView) d.findViewById(R.id.txtDriverName)).getText().toString());
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(3f);
        ((EditText) d.findViewById(R.id.edtxtNote)).setText("kind");
        click(d.getWindow().getDecorView(), R.id.btnRate);
        Device.run(800);
        Map<String, Object> feedback = fs().collection("DriversRatingFeedback").get().getResult().getDocuments().get(0).getData();
        // The timestamp is checked by type and removed, so the rest of the feedback can be
        // compared as an exact map.
        assertTrue(feedback.remove("timestamp") instanceof Timestamp);
        assertEquals(map("driverId", "d2", "driverName", "Sami", "driverPhone", "0790000002", "order_id", "777",
                "StoreId", "r1", "StoreName", "Sample Kitchen", "area", "a1", "rating", 3.0, "note", "kind"), feedback);
        // d2's first rating creates rate 3.0 with count 1; the order number is added to the Paper
        // book list "orderIds" and that row's rate button is hidden.
        assertEquals(3.0, ((Number) doc("DriversRating/d2").get("rate")).doubleValue(), 0);
        assertEquals(1L, ((Number) doc("DriversRating/d2").get("ratingCount")).longValue());
        assertTrue(Paper.book().<List<String>>read("orderIds").contains("777"));
        assertEquals(View.GONE, row(home, "JD7.00").findViewById(R.id.btnRateDriver).getVisibility());

        click(row(home, "JD8.00"), R.id.btnRateDriver);
        assertEquals("Omar", ((TextView) dialog().findViewById(R.id.txtDriverName)).getText().toString());
        ((RatingBar) dialog().findViewById(R.id.ratingBar)).setRating(2f);
        click(dialog().getWindow().getDecorView(), R.id.btnRate);
        Device.run(800);
        // A rating of 2 on d1's existing 4.5 over 2 ratings leaves rate 3.5 and count 3.
        assertEquals(3.5, ((Number) doc("DriversRating/d1").get("rate")).doubleValue(), 0);
        assertEquals(3L, ((Number) doc("DriversRating/d1").get("ratingCount")).longValue());
    }

    @Test
    public void rowsScrolledPastBeforeTheirLookupsReturnKeepOnlyTheirOwnOrder() {
        store();
        captain("d1", "Omar", "0790000001");
        // The newer half carries placed tasks and a driver, the older half neither.
        for (int i = 10; i < 40; i++) {
            if (i < 25) {
                order("o" + i, "1" + i, "shipping", "0", "d1", i, "task", "t" + i, "customerName", "C" + i);
                task("t" + i, "9" + i, "placed");
            } else {
                order("o" + i, "1" + i, "shipping", "0", "", i, "customerName", "C" + i);
            }
        }
        HomeAV home = topDelivery();
        RecyclerView list = home.findViewById(R.id.topDeliveryHome_recycler_orders);
        // Two quick flings: rows bound by the first are bound again by the second before their lookups return.
        list.scrollBy(0, 2000);
        list.scrollBy(0, 2000);
        Device.run(400);
        int plain = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            String t = texts(list.getChildAt(i));
            // "Customer name // C" has 18 characters, so the two digits after it give i; for
            // example "C31" gives 31, and that row must then show "#131" and no captain.
            int at = t.indexOf("Customer name // C") + 18;
            int n = Integer.parseInt(t.substring(at, at + 2));
            assertTrue(t, t.contains("  #1" + n + "\n"));
            assertEquals(t, n < 25, t.contains("Captain // Omar"));
            if (n < 25) continue;
            // A row of an order without a task opens no prepare dialog from its status.
            Dialog before = dialog();
            click(list.getChildAt(i), R.id.itemOrder_txt_status);
            assertTrue(t, dialog() == before);
            plain++;
        }
        // Requires at least one task-less row on screen, so the dialog check actually ran.
        assertTrue(plain > 0);
    }

    @Test
    public void rowShortcutsOpenTrackingDetailsChatAndCallTheDriver() {
        store();
        captain("d1", "Omar", "0790000001");
        // Captain d3 has only a name and d4 only a phone, giving rows with partial driver data.
        db().child("Captain/d3/name").setValue("Nour");
        db().child("Captain/d4/phone").setValue("0790000004");
        order("o1", "111", "shipping", "0", "d1", 10);
        order("o3", "333", "shipping", "1", "d3", 5);
        order("o5", "555", "shipping", "1", "d4", 4);
        order("o4", "444", "shipping", "0", "", 2, "task", "t4");
        task("t4", "904", "delivering");
        HomeAV home = topDelivery();
        View r1 = row(home, "#111");

        click(r1, R.id.itemOrder_txt_tracking);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrackingAV.class.getName(), next.getComponent().getClassName());
        assertEquals("o1", next.getStringExtra("order_id"));
        // Tapping the whole row also starts an activity with the same order_id.
        click(r1, R.id.itemOrder_lin_root);
        assertEquals("o1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("order_id"));

        click(r1, R.id.itemOrder_txt_chat);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatRoomAV.class.getName(), next.getComponent().getClassName());
        assertEquals("o1", next.getStringExtra("order_id"));
        assertEquals("d1", next.getStringExtra("other_id"));

        // The call shortcut starts ACTION_CALL with the driver's phone as a tel: URI.
        click(r1, R.id.itemOrder_txt_call);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, next.getAction());
        assertEquals("tel:0790000001", next.getDataString());

        // For an order with a task, details opens OfferatOrderDetailsAV with the task id rather
        // than the order id.
        click(row(home, "#444"), R.id.itemOrder_txt_details);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OfferatOrderDetailsAV.class.getName(), next.getComponent().getClassName());
        assertEquals("t4", next.getStringExtra("offeratOrderID"));

        View r3 = row(home, "#333");
        assertTrue(texts(r3), texts(r3).contains("Captain // Nour"));
        View r5 = row(home, "#555");
        // A driver without a name gets only the phone line, with no captain name line.
        assertTrue(texts(r5), texts(r5).contains("Captain phone // 0790000004") && !texts(r5).contains("Captain // "));
        // Calling a driver who has no phone starts nothing and shows the missid_info toast
        // instead.
        click(r3, R.id.itemOrder_txt_call);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(home.getString(R.string.missid_info), ShadowToast.getTextOfLatestToast());
    }
}
