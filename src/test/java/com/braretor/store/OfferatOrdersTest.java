/*
 * Tests the Offerat tab of home and the OfferatOrderDetailsAV screen. OrdersData seeds Order
 * documents, some carrying extra fields such as a task id, together with OfferatOrders tasks and
 * captains. The tests read home's rows as text and drive the prepare dialog, driver rating and
 * refresh broadcasts. They also cover the ringing player, the printer chosen by manufacturer, and
 * the call and copy actions. The h2000dp qualifier runs each test on a 2000dp-tall screen.
 */
package com.braretor.store;

import static com.braretor.store.Device.doc;
import static com.braretor.store.Device.fs;
import static com.braretor.store.Device.map;
import static com.braretor.store.Device.texts;
import static com.braretor.store.OrdersData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.OfferatOrderDetailsAV;
import com.braretor.store.domain.mapper.OrderMapper;
import com.braretor.store.fbmodel.Order;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.Timestamp;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.imin.printer.PrinterHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The Offerat lists (jobs 30, 31 and their row actions) and the Offerat order details (jobs 46 to 48). */
@Config(qualifiers = "h2000dp")
public class OfferatOrdersTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens home through the shared home() helper and switches to the Offerat tab by its label,
     * then lets the lists load.
     */
    private HomeAV offerat() {
        HomeAV home = home();
        find(home, "Offerat").performClick();
        Device.run(400);
        return home;
    }

    /**
     * Row text under the Offerat root in screen order, so indexOf comparisons tell which row comes
     * first.
     */
    private static String screen(HomeAV home) {
        return texts(home.findViewById(R.id.offeratHome_pRelv_root));
    }

    /** Picks the radio button id in the prepare dialog (with its typed minutes) and confirms. */
    private static void prepare(int radio, String minutes) {
        Dialog d = dialog();
        ((RadioGroup) d.findViewById(R.id.dialogPrepareTime_radioGroup_category)).check(radio);
        // Passing null leaves the minutes field as it is, for the fixed radio choices; an empty
        // string types a blank value.
        if (minutes != null) ((EditText) d.findViewById(R.id.dialogPrepareTime_edt_time)).setText(minutes);
        // The dialog's positive button submits the choice; the long run lets the task read and
        // update finish.
        click(d.getWindow().getDecorView(), R.id.dialogPrepareTime_txt_positive);
        Device.run(800);
    }

    @Test
    public void listsOfferatOrdersAndRatesTheDriverOfACompletedOne() {
        store();
        captain("d1", "Omar", "0790000001");
        // o4 has no offerat flag or task, so it must stay out of the Offerat list.
        order("o1", "111", "shipping", "0", "", 10, "offerat", true, "task", "t1");
        task("t1", "901", "placed");
        order("o2", "222", "shipping", "0", "d1", 5, "offerat", true, "task", "t2");
        task("t2", "902", "delivering", "driverId", "d1");
        order("o3", "333", "completed", "2", "d1", 30, "offerat", true, "task", "t3");
        order("o4", "444", "shipping", "0", "", 1);
        HomeAV home = offerat();

        String s = screen(home);
        // Both orders must be shown, with the delivering #222 above the placed #111: if #111 were
        // missing, i1 would be -1 and i2 < i1 would fail.
        int i2 = s.indexOf("Delivering  #222"), i1 = s.indexOf("Press to prepare  #111");
        assertTrue(s, i2 >= 0 && i2 < i1 && !s.contains("#444"));
        // The #222 row shows the name and phone of captain d1.
        assertTrue(s, texts(row(home, "#222")).contains("Captain // Omar\nCaptain phone // 0790000001\n"));

        // The completed tab holds o3; the rate button on its captain row opens a dialog showing
        // the driver's name.
        click(home, R.id.offeratHome_txt_completed);
        click(row(home, "Captain // Omar"), R.id.btnRateDriver);
        assertEquals("Omar", ((TextView) dialog().findViewById(R.id.txtDriverName)).getText().toString());
        ((RatingBar) dialog().findViewById(R.id.ratingBar)).setRating(5f);
        click(dialog().getWindow().getDecorView(), R.id.btnRate);
        Device.run(800);
        // Rating writes a DriversRatingFeedback document carrying order number 333, stores rate 5
        // in DriversRating/d1 and hides the rate button on that row.
        assertEquals("333", fs().collection("DriversRatingFeedback").get().getResult().getDocuments().get(0).get("order_id"));
        assertEquals(5.0, ((Number) doc("DriversRating/d1").get("rate")).doubleValue(), 0);
        assertEquals(View.GONE, row(home, "Captain // Omar").findViewById(R.id.btnRateDriver).getVisibility());
    }

    @Test
    public void preparesAPlacedTaskForTheMinutesGivenAndRefusesNone() {
        store();
        order("o1", "111", "shipping", "0", "", 10, "offerat", true, "task", "t1");
        task("t1", "901", "placed");
        HomeAV home = offerat();

        find(home, "Press to prepare  #111").performClick();
        Device.run(300);
        // "Other" with an empty field is refused with a toast asking for a time; "0" is refused as
        // well, and the task stays placed.
        prepare(R.id.dialogPrepareTime_radioBtn_other, "");
        assertEquals("Enter prepare time", ShadowToast.getTextOfLatestToast());
        prepare(R.id.dialogPrepareTime_radioBtn_other, "0");
        assertEquals("not done", ShadowToast.getTextOfLatestToast());
        assertEquals("placed", doc("OfferatOrders/t1").get("status"));

        find(home, "Press to prepare  #111").performClick();
        Device.run(300);
        // The 30 preset needs no typing; the task becomes preparing with prepareDuration stored as
        // the string "30", and the row label changes.
        prepare(R.id.dialogPrepareTime_radioBtn_30, null);
        assertEquals("preparing", doc("OfferatOrders/t1").get("status"));
        assertEquals("30", doc("OfferatOrders/t1").get("prepareDuration"));
        assertTrue(screen(home), screen(home).contains("Waiting to hire a captain  #111"));
    }

    @Test
    public void prepareReadsTheTaskAgainAndLeavesOneNoLongerPlaced() {
        store();
        order("o1", "111", "shipping", "0", "", 10, "offerat", true, "task", "t1");
        task("t1", "901", "placed");
        HomeAV home = offerat();

        find(home, "Press to prepare  #111").performClick();
        Device.run(300);
        // The status changes after the dialog opened but before confirming; the confirm reads the
        // task again, refuses, and writes no prepareDuration.
        fs().collection("OfferatOrders").document("t1").update(map("status", "canceled"));
        prepare(R.id.dialogPrepareTime_radioBtn_10, null);
        assertEquals("This order is no longer at this level", ShadowToast.getTextOfLatestToast());
        assertFalse(doc("OfferatOrders/t1").containsKey("prepareDuration"));
    }

    @Test
    public void detailsShowTheOrderRingWhilePlacedAndHoldBackUntilPrepared() {
        store();
        task("t1", "901", "placed");
        // The first player in this list is the order ring that the details screen starts.
        List<MediaPlayer> players = speaker();
        ActivityController<OfferatOrderDetailsAV> c = details("t1");
        OfferatOrderDetailsAV a = c.get();

        String s = Device.screen(a);
        // Each item shows its name, then its description or options, then quantity, price and
        // note, with a line of asterisks between items.
        assertTrue(s, s.contains("Item :Falafel wrap\nDescription :with tahini\nQuantity :2\nPrice :3.0\n********************\n"
                + "Item :Shawarma plate\nOptions :\nExtra garlic (0.25 JOD)\nNo onion\nQuantity :1\nPrice :4.25\nNote :well done\n"));
        assertTrue(s, s.contains("901\n") && s.contains("Rami\n0790000099\nGarden St 5\n"));
        // The summary price 7.25 is the sum of the item prices 3.0 and 4.25.
        assertEquals("7.25", ((TextView) a.findViewById(R.id.ltOfferatOrderSummary_txt_priceOrder)).getText().toString());
        assertEquals("1.16", ((TextView) a.findViewById(R.id.txtTaxAmount)).getText().toString());
        int accent = ContextCompat.getColor(a, R.color.offeratAccent);
        // Only the reached level, placed, is drawn in the accent colour.
        assertEquals(accent, ((TextView) a.findViewById(R.id.avTrackOrder_txt_levelPlaced)).getCurrentTextColor());
        assertFalse(accent == ((TextView) a.findViewById(R.id.avTrackOrder_txt_levelPreparing)).getCurrentTextColor());
        final List<GoogleMap> maps = new ArrayList<>();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.avTrackOrder_fragment_map)).getMapAsync(maps::add);
        Device.run(100);
        List<String> markers = new ArrayList<>();
        for (Marker m : maps.get(0).getMarkers()) markers.add(m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
        assertEquals("[Customer location 31.96,35.92, Restaurant location 31.95,35.91]", markers.toString());

        MediaPlayer ring = players.get(0);
        // While the task is placed the ring loops, and back is ignored so the screen stays open.
        assertTrue(ring.isPlaying() && ring.isLooping());
        a.onBackPressed();
        assertFalse(a.isFinishing());

        click(a, R.id.avTrackOrder_txt_prepareOrder);
        prepare(R.id.dialogPrepareTime_radioBtn_20, null);
        assertEquals("20", doc("OfferatOrders/t1").get("prepareDuration"));
        // After preparing, the ring player reaches END, preparing turns accent, and the prepare
        // button hides. No second player is made, and back now finishes the screen and starts
        // HomeAV.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        OfferatOrderDetailsAV again = c.get();
        assertEquals(accent, ((TextView) again.findViewById(R.id.avTrackOrder_txt_levelPreparing)).getCurrentTextColor());
        assertEquals(View.GONE, again.findViewById(R.id.avTrackOrder_txt_prepareOrder).getVisibility());
        assertEquals(1, players.size());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(HomeAV.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsShowAnAddressWithoutCoordinatesAndEachOptionAndTotalAsStored() {
        store();
        // The address has no coordinates, one option has a price and quantity while the other has
        // neither, and totalWithDiscount "123456" must be shown as the item price exactly as
        // stored.
        task("t1", "901", "preparing", "prepareDuration", "20", "deliveryAddress", map("address", "Garden St 5"),
                "items", Arrays.asList(map("item", map("name", map("ar", "Family feast")),
                        "options", Arrays.asList(
                                map("option", map("name", map("ar", "Extra garlic")), "price", "0.25", "quantity", "1"),
                                map("option", map("name", map("ar", "No onion")))),
                        "quantity", "1", "totalWithDiscount", "123456")));
        OfferatOrderDetailsAV a = details("t1").get();

        String s = Device.screen(a);
        assertTrue(s, s.contains("Rami\n0790000099\nGarden St 5\n"));
        assertTrue(s, s.contains("Options :\nExtra garlic (0.25 JOD)\nNo onion\nQuantity :1\nPrice :123456\n"));
    }

    @Test
    public void mappersKeepTheDocumentIdAndNumericStoreCoordinates() {
        task("t1", "901", "placed");
        // toOfferatOrder takes the pending get() task and returns a list whose order keeps the
        // document id.
        assertEquals("t1", OrderMapper.toOfferatOrder(fs().collection("OfferatOrders").document("t1").get()).get(0).getId());

        order("o1", "111", "shipping", "0", "", 10, "storeLatLng", map("lat", 31.95, "lng", 35.91));
        // parseOrder reads a storeLatLng map with numeric lat and lng into the order's
        // coordinates.
        Order order = OrderMapper.parseOrder(fs().collection("Order").document("o1").get().getResult());
        assertEquals(31.95, order.getStoreLatLng().getLat(), 0);
        assertEquals(35.91, order.getStoreLatLng().getLng(), 0);
    }

    @Test
    public void detailsReloadOnRefreshOrdersAndRingForARecentCancel() {
        store();
        task("t1", "901", "canceled");
        // t2 was placed an hour ago and creates no player when opened, while t1, seeded with the
        // helper's defaults, rings.
        task("t2", "902", "canceled", "datePlaced", new Timestamp(new Date(System.currentTimeMillis() - 3600000L)));
        List<MediaPlayer> players = speaker();

        ActivityController<OfferatOrderDetailsAV> c = details("t2");
        assertTrue(Device.screen(c.get()).contains("Canceled"));
        // The status bar is hidden while canceled; after the task turns delivering, the
        // refresh_orders broadcast reloads it, showing the bar with delivering in accent.
        assertEquals(View.GONE, c.get().findViewById(R.id.avTrackOrder_lin_status).getVisibility());
        fs().collection("OfferatOrders").document("t2").update(map("status", "delivering"));
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("refresh_orders"));
        Device.run(400);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.avTrackOrder_lin_status).getVisibility());
        assertEquals(ContextCompat.getColor(c.get(), R.color.offeratAccent),
                ((TextView) c.get().findViewById(R.id.avTrackOrder_txt_levelDelivering)).getCurrentTextColor());
        assertEquals(0, players.size());

        // Back from the background, the next broadcast rebuilds the screen, once.
        OfferatOrderDetailsAV shown = c.get();
        // A full background round trip; the next broadcast then replaces the activity instance,
        // which the identity check below proves.
        c.pause().stop().restart().start().resume();
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("refresh_orders"));
        Device.run(400);
        assertFalse(shown == c.get());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.avTrackOrder_lin_status).getVisibility());

        c = details("t1");
        assertTrue(players.get(0).isPlaying());
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void printsTheReceiptOnTheMakersPrinter() throws Exception {
        store();
        task("t1", "901", "preparing", "prepareDuration", "20");
        // The printer.out property points output at a temporary file; the finally block clears it
        // so later tests do not inherit it.
        File out = tmp.newFile("printer.txt");
        System.setProperty("printer.out", out.getPath());
        try {
            OfferatOrderDetailsAV a = details("t1").get();
            PrinterHelper.PRINTED.clear();
            // The manufacturer picks the printer path: iMin lines go to PrinterHelper.PRINTED,
            // SUNMI output goes to the file framed by [sunmi] and [cut], and any other maker
            // prints nothing.
            ShadowBuild.setManufacturer("iMin Technology");
            click(a, R.id.avTrackOrder_crd_print);
            String imin = String.join("\n", PrinterHelper.PRINTED);
            assertTrue(imin, imin.contains("align=1 inverted] Order #901\n") && imin.contains("]     Falafel wrap\n")
                    && imin.contains("] Extra garlic (0.25 JOD)\n") && imin.contains("] Note - well done\n")
                    && imin.contains("]  Total// 8.75 JOD\n") && imin.contains("] google.navigation:q=31.96,35.92\n"));

            // The file is emptied before each print so the read shows only that print.
            Files.write(out.toPath(), new byte[0]);
            ShadowBuild.setManufacturer("SUNMI");
            click(a, R.id.avTrackOrder_crd_print);
            String sunmi = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
            assertTrue(sunmi, sunmi.startsWith("[sunmi]") && sunmi.contains("] Order #901\n")
                    && sunmi.contains("    Shawarma plate\n") && sunmi.contains("] No onion\n") && sunmi.endsWith("[cut]\n"));

            Files.write(out.toPath(), new byte[0]);
            ShadowBuild.setManufacturer("Google");
            click(a, R.id.avTrackOrder_crd_print);
            assertEquals(0, out.length());
        } finally {
            System.clearProperty("printer.out");
        }
    }

    @Test
    public void callsTheDriverWhileDeliveringAndCopiesTheOrderNumber() {
        store();
        captain("d1", "Omar", "0790000001");
        task("t1", "901", "delivering", "driverId", "d1");
        OfferatOrderDetailsAV a = details("t1").get();

        assertTrue(Device.screen(a).contains("Omar"));
        // The call button starts ACTION_CALL to captain d1's phone; tapping the order number
        // copies 901 to the clipboard.
        click(a, R.id.avTrackOrder_img_callDriver);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0790000001", call.getDataString());

        click(a, R.id.avTrackOrder_txt_orderId);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("901", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
