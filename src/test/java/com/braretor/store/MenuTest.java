/*
 * Drives the app manager's menu dialogs on Robolectric. Each test seeds the store r1 and its
 * Offerat restaurants through MenuData, reaches home through the splash gate, and taps a manager
 * entry. It then picks from the shared alert or the latest dialog and checks both the screen text
 * and the documents written. Seeding o9 under store r9 lets several tests prove that pickers offer
 * only restaurants whose tdRestaurantId is r1. A Device.run call follows each tap that starts
 * work, before any assertion reads its result.
 */
package com.braretor.store;

import static com.braretor.store.Device.doc;
import static com.braretor.store.Device.ids;
import static com.braretor.store.Device.map;
import static com.braretor.store.Device.text;
import static com.braretor.store.Device.texts;
import static com.braretor.store.MenuData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braretor.store.activity.DisZonePriceAV;
import com.braretor.store.activity.HomeAV;
import com.braretor.store.activity.SupplyAV;
import com.braretor.store.global.Var;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app manager's menu jobs: zone prices, upload menu, meal visibility, open status, delete and copy a menu. */
public class MenuTest extends AppTest {

    /**
     * Used by tests whose store has Offerat restaurants, since the item buttons are reached after
     * tapping the Offerat entry. The no-restaurant test calls appManager directly because that
     * entry is then hidden.
     */
    private HomeAV offeratItems() {
        HomeAV home = appManager();
        home.findViewById(R.id.dialogManageApps_txt_offerat).performClick();
        return home;
    }

    // Jobs 32 and 41
    @Test
    public void deliveryPriceListsTheZonePricesOfTheStore() {
        store();
        // Zone prices sit in the Realtime Database under Zone_Price/r1, not in Firestore; each
        // zone holds a price string and a zoneMap of area names.
        FirebaseDatabase.getInstance().getReference().child("Zone_Price").child(UID).setValue(map(
                "Z1", map("price", "2.50", "zoneMap", map("k1", "Abdoun", "k2", "Sweifieh")),
                "Z2", map("price", "4.00", "zoneMap", map("k3", "Zarqa"))));
        HomeAV home = appManager();
        home.findViewById(R.id.dialogManageApps_txt_deliveryPrice).performClick();
        // The zone price list is started from home, so follow is given home to find it.
        Activity shown = Device.follow(home, 200);
        assertTrue(shown instanceof DisZonePriceAV);
        String screen = Device.screen(shown);
        // Expected layout per zone: its id, one "- " line per area, then the price, so Z1 with two
        // areas yields four lines.
        assertTrue(screen, screen.contains("Z1\n- Abdoun\n- Sweifieh\n2.50\n"));
        assertTrue(screen, screen.contains("Z2\n- Zarqa\n4.00\n"));
    }

    @Test
    public void deliveryPriceShowsTheEmptyStateWithoutZonePrices() {
        store();
        // Started directly rather than through home, since only the empty state is checked and no
        // Zone_Price node exists for r1.
        Activity shown = Device.start(DisZonePriceAV.class, new Intent(RuntimeEnvironment.getApplication(), DisZonePriceAV.class));
        Device.run(100);
        assertTrue(Device.screen(shown).contains(shown.getString(R.string.no_dis_found)));
    }

    // Job 33
    @Test
    public void uploadMenuOpensSupplyForThePickedRestaurantAndItsNameSwitchesRestaurant() {
        store();
        restaurantsWithMenu();
        HomeAV home = offeratItems();
        home.findViewById(R.id.dialogManageApps_txt_uploadMenu).performClick();
        Device.run(100);
        // The picker text comes from the shared alert; o9 belongs to r9, so it must not be
        // offered.
        String picker = texts(alert());
        assertTrue(picker, picker.contains("Burger Hut") && picker.contains("Pizza Place"));
        assertFalse(picker, picker.contains("Other Store Grill"));
        tap(alert(), "Pizza Place");
        // Picking a restaurant starts SupplyAV for it, found by following from home.
        Activity supply = Device.follow(home, 200);
        assertTrue(supply instanceof SupplyAV);
        TextView name = supply.findViewById(R.id.avSupply_txt_restaurantName);
        assertEquals("Pizza Place", name.getText().toString());

        // The name in SupplyAV reopens the picker; picking another restaurant finishes this
        // SupplyAV and starts a new one, so the next screen is followed from supply, not from
        // home.
        name.performClick();
        Device.run(100);
        tap(alert(), "Burger Hut");
        assertTrue(supply.isFinishing());
        Activity next = Device.follow(supply, 200);
        assertEquals("Burger Hut", ((TextView) next.findViewById(R.id.avSupply_txt_restaurantName)).getText().toString());
    }

    @Test
    public void uploadMenuWithoutOfferatRestaurantsSaysSo() {
        store();
        restaurant("o9", "Other Store Grill", "open", "r9");
        HomeAV home = appManager();
        // With no restaurant of r1 the Offerat entry stays hidden, yet the upload menu button
        // still answers, with the no_shops toast instead of a picker.
        assertEquals(View.GONE, home.findViewById(R.id.dialogManageApps_txt_offerat).getVisibility());
        home.findViewById(R.id.dialogManageApps_txt_uploadMenu).performClick();
        Device.run(100);
        assertEquals(home.getString(R.string.no_shops), toast());
    }

    // Job 34
    @Test
    public void mealsVisibilityListsTheMealsByCategoryAndTheSwitchHidesOrShowsThem() {
        store();
        restaurantsWithMenu();
        HomeAV home = offeratItems();
        home.findViewById(R.id.dialogManageApps_txt_mealsVisibility).performClick();
        Device.run(100);
        tap(alert(), "Burger Hut");
        View meals = latestDialog();
        // Each category shows as a "** name **" header followed by its foods, and hidden foods
        // such as Cola (visible false) are still listed so they can be shown again.
        assertEquals("Back\nBurger Hut\n** Burgers **\nCheese Burger\nDouble Burger\n** Drinks **\nCola\n", texts(meals));

        // Each switch flips the stored visible flag: Cola goes false to true, Cheese Burger true
        // to false, and the untouched Double Burger stays true.
        switchOf(meals, "Cola").performClick();
        switchOf(meals, "Cheese Burger").performClick();
        Device.run(100);
        assertEquals(true, doc("Menu/o1/foods/f3").get("visible"));
        assertEquals(false, doc("Menu/o1/foods/f1").get("visible"));
        assertEquals(true, doc("Menu/o1/foods/f2").get("visible"));

        ((EditText) meals.findViewById(R.id.sheetMeals_edt_search)).setText("double");
        Device.run(100);
        assertEquals("Back\nBurger Hut\ndouble\nDouble Burger\n", texts(meals));

        home.findViewById(R.id.dialogManageApps_txt_mealsVisibility).performClick();
        Device.run(100);
        // o2 has no categories or foods in this data, so its sheet shows the no_menu text.
        tap(alert(), "Pizza Place");
        assertTrue(texts(latestDialog()).contains(home.getString(R.string.no_menu)));
    }

    /**
     * Finds the row holding the given text and returns its visibility switch; the same lookup
     * serves meal rows and restaurant status rows. It throws NullPointerException if the text is
     * not on screen.
     */
    private static View switchOf(View root, String meal) {
        View row = (View) text(root, meal).getParent();
        return row.findViewById(R.id.itemOfferatItem_swt_visibility);
    }

    // Job 35
    @Test
    public void restaurantsStatusListsOpenAndBusyOnesAndTheSwitchFlipsThem() {
        store();
        restaurant("o1", "Burger Hut", "open", UID);
        restaurant("o2", "Pizza Place", "busy", UID);
        // o3 is closed only to show that the status list leaves closed restaurants out.
        restaurant("o3", "Closed Cafe", "closed", UID);
        HomeAV home = offeratItems();
        home.findViewById(R.id.dialogManageApps_txt_offeratRestaurantsStatus).performClick();
        Device.run(100);
        View list = latestDialog();
        String shown = texts(list);
        assertTrue(shown, shown.contains("Burger Hut\nPizza Place\n"));
        assertFalse(shown, shown.contains("Closed Cafe"));

        // The switch moves between open and busy: o1 open to busy, o2 busy to open, while o3,
        // never listed, stays closed.
        switchOf(list, "Burger Hut").performClick();
        switchOf(list, "Pizza Place").performClick();
        Device.run(100);
        assertEquals("busy", doc("OfferatRestaurants/o1").get("status"));
        assertEquals("open", doc("OfferatRestaurants/o2").get("status"));
        assertEquals("closed", doc("OfferatRestaurants/o3").get("status"));

        ((EditText) list.findViewById(R.id.sheetMeals_edt_search)).setText("pizza");
        Device.run(100);
        assertFalse(texts(list).contains("Burger Hut"));
        assertTrue(texts(list).contains("Pizza Place"));
    }

    // Job 36
    @Test
    public void deleteMenuRemovesTheCategoriesAndFoodsOfThePickedRestaurantOnly() {
        store();
        restaurantsWithMenu();
        // o2 gets its own menu so the test can prove that deleting o1's menu leaves o2's documents
        // alone.
        category("o2", "p1", "Pizzas");
        food("o2", "g1", "Margherita", "p1", true);
        HomeAV home = offeratItems();
        home.findViewById(R.id.dialogManageApps_txt_deleteMenu).performClick();
        Device.run(100);
        tap(alert(), "Burger Hut");
        // The first tap picks the restaurant; the second confirms the deletion in the alert.
        tap(alert(), home.getString(R.string.delete));
        assertTrue(ids("Menu/o1/categories").isEmpty());
        assertTrue(ids("Menu/o1/foods").isEmpty());
        assertEquals("[p1]", ids("Menu/o2/categories").toString());
        assertEquals("[g1]", ids("Menu/o2/foods").toString());
        assertTrue(texts(alert()).contains(home.getString(R.string.menu_deleted)));
        // The loading alert is cleared once the deletion is done.
        assertNull(Var.mAlertLoading);

        // Deleting o1 again finds no menu and answers with the no_menu toast instead of a success
        // alert.
        home.findViewById(R.id.dialogManageApps_txt_deleteMenu).performClick();
        Device.run(100);
        tap(alert(), "Burger Hut");
        tap(alert(), home.getString(R.string.delete));
        assertEquals(home.getString(R.string.no_menu), toast());
    }

    // Job 37
    @Test
    public void copyMenuCopiesCategoriesAndFoodsToAnotherRestaurant() {
        store();
        restaurantsWithMenu();
        HomeAV home = offeratItems();
        home.findViewById(R.id.dialogManageApps_txt_copyMenu).performClick();
        Device.run(100);
        // The first pick is the source, the second the target, then the copy is confirmed.
        tap(alert(), "Burger Hut");
        tap(alert(), "Pizza Place");
        tap(alert(), home.getString(R.string.copy));
        // Categories and foods keep their source ids and fields, so f3 arrives under o2 with
        // Cola's name, category c2 and visible false.
        assertEquals("[c1, c2]", ids("Menu/o2/categories").toString());
        assertEquals("[f1, f2, f3]", ids("Menu/o2/foods").toString());
        assertEquals(name("Cola"), doc("Menu/o2/foods/f3").get("name"));
        assertEquals("c2", doc("Menu/o2/foods/f3").get("categoryId"));
        assertEquals(false, doc("Menu/o2/foods/f3").get("visible"));
        assertEquals(name("Drinks"), doc("Menu/o2/categories/c2").get("name"));
        assertTrue(texts(alert()).contains(home.getString(R.string.menu_copied)));
    }

    @Test
    public void copyMenuRefusesTheSameRestaurantAndAMenuWithoutCategories() {
        store();
        restaurantsWithMenu();
        HomeAV home = offeratItems();
        home.findViewById(R.id.dialogManageApps_txt_copyMenu).performClick();
        Device.run(100);
        tap(alert(), "Burger Hut");
        // Picking the same restaurant as source and target is refused with a toast before any
        // confirmation.
        tap(alert(), "Burger Hut");
        assertEquals(home.getString(R.string.can_not_copy_menu_for_same_restaurant), toast());

        home.findViewById(R.id.dialogManageApps_txt_copyMenu).performClick();
        Device.run(100);
        // o2 is now the source and has no categories, so the copy to o1 is refused: o1 keeps its
        // three foods and no category p1 appears under it.
        tap(alert(), "Pizza Place");
        tap(alert(), "Burger Hut");
        tap(alert(), home.getString(R.string.copy));
        assertEquals(home.getString(R.string.no_categories), toast());
        assertEquals(3, ids("Menu/o1/foods").size());
        assertNull(doc("Menu/o1/categories/p1"));
    }
}
