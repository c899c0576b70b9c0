/*
 * Robolectric tests of the home screen's Yala A sheet. Tapping a vehicle, a branch and a region
 * writes an Order and an Event, while a branch with no area or no server record gets no order. The
 * search box filters branch rows only after typing pauses, and each row's favourite, edit and
 * delete icons act on the branch that row shows when tapped, even while a search is pending.
 * YalaData seeds the restaurant and performs taps, and Device reads back database values and
 * screen text, waiting with until or pass before asserting.
 */
package com.braretor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.braretor.store.activity.HomeAV;
import com.braretor.store.fbmodel.BuyerRegion;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 19 and 20: Yala A from a branch row, and the branch rows' own icons. */
public class YalaATest extends AppTest {

    @Test
    public void tappedBranchGetsAnOrderForTheRegionAndVehicle() {
        YalaData.restaurant(true, false, true);
        HomeAV home = HomeData.home().get();
        YalaData.tap(home.getString(R.string.car));
        YalaData.tap("Second branch");
        // The region list holds the restaurant's own area only, each region labelled with it.
        YalaData.tap("Sweifieh\n#Amman");
        // Device.until polls, up to 5000, until the order exists and the screen shows the chosen
        // branch.
        Device.until(() -> !Device.docs("Order").isEmpty() && Device.screen(home).contains("Branch // Second branch"), 5000);

        Map<String, Object> order = Device.docs("Order").get(0);
        // The order takes branch b2, vehicle car and region g2 with its name, all from the taps
        // above.
        assertEquals("b2", order.get("branchId"));
        assertEquals("car", order.get("vehicle"));
        assertEquals("g2", order.get("buyerRegionId"));
        assertEquals("Sweifieh", order.get("buyerRegionNameRes"));
        // Each press also logs an Event of type EVENT_ID_PRESS_YALA for restaurant r1.
        Map<String, Object> event = Device.docs("Event").get(0);
        assertEquals("EVENT_ID_PRESS_YALA", event.get("type"));
        assertEquals("r1", event.get("restaurant"));
        String screen = Device.screen(home);
        assertTrue(screen, screen.contains("Order " + order.get("numericOrderId") + " created"));
        assertTrue(screen, screen.contains("Branch // Second branch"));
    }

    @Test
    public void branchWithoutAreaOrUnknownToTheServerGetsNoOrder() {
        YalaData.restaurant(true, false, false);
        // With b2's area removed, tapping it only shows the branch_area_missing toast.
        Device.db("Branch/r1/b2/area").removeValue();
        HomeAV home = HomeData.home().get();
        YalaData.tap("Second branch");
        assertEquals(home.getString(R.string.branch_area_missing), ShadowToast.getTextOfLatestToast());

        // b1 is deleted on the server after the list loaded, so its row stays; tapping it yields
        // an "Unknown branch" dialog and no order.
        Device.db("Branch/r1/b1").removeValue();
        YalaData.tap("Main branch");
        Device.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog inform = ShadowDialog.getLatestDialog();
        assertTrue(Device.text(inform.getWindow().getDecorView(), "Unknown branch") != null);
        assertTrue(Device.docs("Order").isEmpty());
        assertTrue(Device.screen(home).contains("Rainbow St"));
    }

    @Test
    public void searchFiltersTheBranchesOnceTypingStops() {
        YalaData.restaurant(true, false, false);
        HomeAV home = HomeData.home().get();
        EditText search = home.findViewById(R.id.sheetYalaA_edt_search);
        search.setText("Sec");
        // Each edit restarts the wait: 300 after "Second", the list still shows Main branch, and
        // 150 more filters it out.
        Device.pass(Duration.ofMillis(300), 200);
        search.setText("Second");
        Device.pass(Duration.ofMillis(300), 200);
        assertTrue(Device.screen(home).contains("Main branch"));
        Device.pass(Duration.ofMillis(150), 200);
        YalaData.frame();
        String screen = Device.screen(home);
        assertFalse(screen, screen.contains("Main branch"));
        assertTrue(screen, screen.contains("Second branch"));
    }

    @Test
    public void branchRowsFavouriteEditAndDeleteUnderASearch() {
        YalaData.restaurant(true, false, false);
        Device.db("Branch/r1/b2/area").removeValue();
        HomeAV home = HomeData.home().get();
        YalaData.frame();
        androidx.recyclerview.widget.RecyclerView rows = home.findViewById(R.id.sheetYalaA_recycler);
        // Tapping each row's favourite icon flips that branch's fav, leaving b1 false and b2 true.
        rows.getChildAt(0).findViewById(R.id.branchItem_img_fav).performClick();
        rows.getChildAt(1).findViewById(R.id.branchItem_img_fav).performClick();
        Device.run(100);
        assertEquals(false, Device.value("Branch/r1/b1/fav"));
        assertEquals(true, Device.value("Branch/r1/b2/fav"));

        // The first row, bound to Main branch (Amman) before, now shows b2, which has no area.
        search(home, "Second");
        // The row now shows only name and street, with no area line.
        assertEquals("Second branch\nMecca St\n", Device.texts(rows.getChildAt(0)));
        rows.getChildAt(0).findViewById(R.id.branchItem_img_edit).performClick();
        Device.run(200);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialogEditBranch_edt_name)).setText(" B ");
        edit.findViewById(R.id.dialogEditBranch_txt_update).performClick();
        assertEquals(home.getString(R.string.store_name_must_not_be_less_than_2_chars), ShadowToast.getTextOfLatestToast());
        assertEquals("Second branch", Device.value("Branch/r1/b2/name"));

        ((EditText) edit.findViewById(R.id.dialogEditBranch_edt_name)).setText("Downtown");
        // Picking Amman together with the new name saves both, so b2's area becomes a1.
        YalaData.tap("Amman");
        edit.findViewById(R.id.dialogEditBranch_txt_update).performClick();
        Device.run(200);
        assertEquals("Downtown", Device.value("Branch/r1/b2/name"));
        assertEquals("a1", Device.value("Branch/r1/b2/area"));
        search(home, "");
        String screen = Device.screen(home);
        assertTrue(screen, screen.contains("Main branch\nRainbow St\nAmman") && screen.contains("Downtown\nMecca St\nAmman"));

        search(home, "Down");
        rows.getChildAt(0).findViewById(R.id.branchItem_img_edit).performClick();
        Device.run(200);
        // Delete asks for confirmation before b2 is removed from the database.
        YalaData.tap(home.getString(R.string.delete));
        YalaData.tap(home.getString(R.string.confirm));
        assertNull(Device.value("Branch/r1/b2"));
        search(home, "");
        // Splitting into lines makes the checks match whole lines rather than substrings.
        List<String> shown = java.util.Arrays.asList(Device.screen(home).split("\n"));
        assertFalse(shown.contains("Downtown"));
        assertTrue(shown.contains("Main branch"));
    }

    @Test
    public void regionNamesStandAtTheIndexOfTheRegionTheyName() {
        // Two regions share one area, so getAll must hand back the names in the same order as the
        // region objects.
        Device.db("BuyerRegion/g1").setValue(Device.map("name", "Abdoun", "areaId", "a1", "areaName", "Amman"));
        Device.db("BuyerRegion/g2").setValue(Device.map("name", "Sweifieh", "areaId", "a1", "areaName", "Amman"));
        List<String> names = new ArrayList<>(), regionNames = new ArrayList<>();
        BuyerRegion.Database.getAll((map, list, stringList) -> {
            names.addAll(stringList);
            for (BuyerRegion region : list) regionNames.add(region.getName());
        });
        Device.until(() -> !names.isEmpty(), 2000);

        assertEquals(2, names.size());
        // Equal lists mean the name at index i belongs to region i.
        assertEquals(names, regionNames);
    }

    @Test
    public void branchEditAndDeleteTappedJustBeforeASearchApplies() {
        YalaData.restaurant(true, false, false);
        HomeAV home = HomeData.home().get();
        YalaData.frame();
        androidx.recyclerview.widget.RecyclerView rows = home.findViewById(R.id.sheetYalaA_recycler);
        EditText search = home.findViewById(R.id.sheetYalaA_edt_search);

        // The second row's edit is tapped while the search that leaves it alone is still pending.
        search.setText("Second");
        // The edit tap lands on row 1, b2, before the filter applies; the dialog opened after the
        // 500 wait edits b2.
        rows.getChildAt(1).findViewById(R.id.branchItem_img_edit).performClick();
        Device.pass(Duration.ofMillis(500), 200);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialogEditBranch_edt_name)).setText("Downtown");
        edit.findViewById(R.id.dialogEditBranch_txt_update).performClick();
        Device.run(200);
        assertEquals("Downtown", Device.value("Branch/r1/b2/name"));
        YalaData.frame();
        // With "Second" applied, the only row shows the renamed b2 with its area Zarqa.
        assertEquals("Downtown\nMecca St\nZarqa\n", Device.texts(rows));

        search(home, "");
        // The same race for delete: row 1 is still b2 while the "Main" filter is pending, so
        // confirming deletes b2, and both the filtered and the cleared list show only Main branch.
        search.setText("Main");
        rows.getChildAt(1).findViewById(R.id.branchItem_img_edit).performClick();
        Device.pass(Duration.ofMillis(500), 200);
        YalaData.tap(home.getString(R.string.delete));
        YalaData.tap(home.getString(R.string.confirm));
        assertNull(Device.value("Branch/r1/b2"));
        YalaData.frame();
        assertEquals("Main branch\nRainbow St\nAmman\n", Device.texts(rows));
        search(home, "");
        assertEquals("Main branch\nRainbow St\nAmman\n", Device.texts(rows));
    }

    /**
     * Sets the search text and waits 500, longer than the filter delay measured above, so the list
     * is already filtered when this returns.
     */
    private static void search(HomeAV home, String text) {
        ((EditText) home.findViewById(R.id.sheetYalaA_edt_search)).setText(text);
        Device.pass(Duration.ofMillis(500), 200);
        YalaData.frame();
    }
}
