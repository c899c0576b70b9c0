/*
 * Drives SupplyAV through its views as a user would, then checks the Firestore documents, files,
 * toasts and dialogs it leaves. Through it a restaurant's meals, choice groups and categories are
 * written under Menu/<restaurant id>. open seeds the store and menu data and starts the screen for
 * one restaurant. select, type and upload do the spinner pick, the typing and the post
 * confirmation. newFoods then shows which food ids appeared beyond the seeded f1, f2 and f3. Photo
 * tests run inside inStorage, which points firebase.storage.dir at a temporary folder so stored
 * photos can be found, or deleted, on disk.
 */
package com.braretor.store;

import static com.braretor.store.Device.doc;
import static com.braretor.store.Device.fs;
import static com.braretor.store.Device.ids;
import static com.braretor.store.Device.map;
import static com.braretor.store.Device.text;
import static com.braretor.store.Device.texts;
import static com.braretor.store.MenuData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.activity.SupplyAV;
import com.braretor.store.global.Var;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** SupplyAV: add or overwrite a meal (with photo and choice groups), add, rename and delete categories, and its menu icons. */
public class SupplyTest extends AppTest {

    /**
     * A new folder for each test, removed afterwards. It holds the picked photo and, in photo
     * tests, the storage folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set only by open; every helper below reads it, so each test must call open first.
     */
    private SupplyAV supply;

    /**
     * The store and menu data are seeded before the activity starts, and rid reaches the screen as
     * the restaurant_id extra.
     */
    private SupplyAV open(String rid) {
        store();
        restaurantsWithMenu();
        supply = (SupplyAV) Device.start(SupplyAV.class,
                new Intent(RuntimeEnvironment.getApplication(), SupplyAV.class).putExtra("restaurant_id", rid));
        Device.run(100);
        return supply;
    }

    /**
     * Spinner positions as the tests use them: 0 is no category, 1 opens the add-category dialog,
     * 2 is c1 (Burgers) and 3 is c2.
     */
    private void select(int position) {
        ((Spinner) supply.findViewById(R.id.avSupply_spinner_category)).setSelection(position);
        Device.run(100);
    }

    private void type(int id, String text) {
        ((EditText) supply.findViewById(id)).setText(text);
    }

    /**
     * The upload tap only raises a confirmation alert. Post is tapped after 50 ms, and 200 ms is
     * then run so the writes and the result alert land before asserting.
     */
    private void upload() {
        supply.findViewById(R.id.avSupply_txt_upload).performClick();
        Device.run(50);
        tap(alert(), supply.getString(R.string.post));
        Device.run(200);
    }

    /**
     * Copied into a new list so that removing the seeded ids leaves only foods made by the test.
     */
    private List<String> newFoods() {
        List<String> ids = new ArrayList<>(ids("Menu/o1/foods"));
        ids.removeAll(java.util.Arrays.asList("f1", "f2", "f3"));
        return ids;
    }

    // Job 42
    @Test
    public void aNewMealIsWrittenUnderTheChosenCategory() {
        open("o1");
        assertEquals("Burger Hut", ((android.widget.TextView) supply.findViewById(R.id.avSupply_txt_restaurantName)).getText().toString());
        select(2);
        type(R.id.avSupply_edt_mealName, "Falafel Wrap");
        type(R.id.avSupply_edt_mealDesc, "Fresh and hot");
        // A comma typed as the decimal mark: "2,5" is expected to be stored as "2.50", read as 2.5
        // and written with two decimals.
        type(R.id.avSupply_edt_initialPrice, "2,5");
        upload();
        List<String> added = newFoods();
        assertEquals(1, added.size());
        Map<String, Object> meal = doc("Menu/o1/foods/" + added.get(0));
        assertEquals(name("Falafel Wrap"), meal.get("name"));
        // A single description fills both the Arabic and English entries.
        assertEquals(map("ar", "Fresh and hot", "en", "Fresh and hot"), meal.get("desc"));
        assertEquals("2.50", meal.get("price"));
        assertEquals("c1", meal.get("categoryId"));
        assertEquals(true, meal.get("visible"));
        assertEquals(false, meal.get("isWeight"));
        // With no photo picked, image is stored as an empty string.
        assertEquals("", meal.get("image"));
        assertTrue(texts(alert()).contains(supply.getString(R.string.meal_posted_successfully)));
        // The loading alert must be cleared once the post finishes.
        assertNull(Var.mAlertLoading);
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndAChoiceGroupCanStandForThePrice() throws Exception {
        inStorage(this::photoAndChoice);
    }

    /**
     * Like Runnable, but it may throw checked exceptions and it receives the storage folder.
     */
    private interface StorageRun {
        void run(File storage) throws Exception;
    }

    /** Runs with Firebase Storage kept under a new folder, which it hands on. */
    private void inStorage(StorageRun run) throws Exception {
        File storage = tmp.newFolder("storage");
        String before = System.getProperty("firebase.storage.dir");
        // The folder's absolute path is set before the run, so every upload made during it lands
        // there.
        System.setProperty("firebase.storage.dir", storage.getAbsolutePath());
        try {
            run.run(storage);
        } finally {
            // Restored even when the run fails, so later tests see the previous value; cleared
            // when there was none.
            if (before == null) System.clearProperty("firebase.storage.dir");
            else System.setProperty("firebase.storage.dir", before);
        }
    }

    private void photoAndChoice(File storage) throws Exception {
        open("o1");
        // Position 3 is c2, which is why the stored photo is expected under .../o1/c2/.
        select(3);
        type(R.id.avSupply_edt_mealName, "Orange Juice");

        pickPhoto();

        // Opening the choice editor adds one blank group holding one blank item, and getChildAt(0)
        // relies on that.
        supply.findViewById(R.id.avSupply_img_showChoiceSupplier).performClick();
        Device.run(100);
        View group = ((RecyclerView) supply.findViewById(R.id.avSupply_recycler_choices)).getChildAt(0);
        ((EditText) group.findViewById(R.id.itemChoiceSupply_edt_name)).setText("Size");
        ((RadioButton) group.findViewById(R.id.itemChoiceSupply_radioButton_single)).performClick();
        View item = ((RecyclerView) group.findViewById(R.id.itemChoiceSupply_recycler_items)).getChildAt(0);
        ((EditText) item.findViewById(R.id.itemChoiceItemSupply_txt_name)).setText("Large");
        ((EditText) item.findViewById(R.id.itemChoiceItemSupply_txt_price)).setText("1.5");
        upload();

        String id = newFoods().get(0);
        // Stored photos are laid out as CustomerApp/Meal/<restaurant>/<category>/<food id>.jpg.
        File jpg = new File(storage, "CustomerApp/Meal/o1/c2/" + id + ".jpg");
        assertTrue(jpg.isFile() && jpg.length() > 0);
        Map<String, Object> meal = doc("Menu/o1/foods/" + id);
        // The meal's image is the file Uri of the stored jpg, since storage sits in a local folder
        // here.
        assertEquals(Uri.fromFile(jpg).toString(), meal.get("image"));
        // No base price was typed: the choice group carries the price, so price is stored empty
        // and the form still accepts it.
        assertEquals("", meal.get("price"));
        List<?> choices = (List<?>) meal.get("choices");
        assertEquals(1, choices.size());
        Map<?, ?> choice = (Map<?, ?>) choices.get(0);
        assertEquals(name("Size"), choice.get("name"));
        assertEquals("single", choice.get("type"));
        Map<?, ?> large = (Map<?, ?>) ((List<?>) choice.get("items")).get(0);
        assertEquals(name("Large"), large.get("name"));
        assertEquals("1.5", large.get("price"));
    }

    private void pickPhoto() throws Exception {
        supply.findViewById(R.id.avSupply_img_avatar).performClick();
        // The avatar tap must start a gallery request for a result; its intent is kept so the
        // reply can be matched to it.
        Intent gallery = shadowOf(supply).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 8x8 PNG, so the screen can decode and compress the picked image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A gallery item: a content Uri whose bytes the ContentResolver hands out.
        Uri picked = Uri.parse("content://media.test/images/1");
        // Each open gets a fresh stream over the file. FileNotFoundException is wrapped because
        // the supplier cannot throw checked exceptions.
        shadowOf(supply.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new java.io.FileInputStream(photo);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        // The reply goes to the very intent the screen started, so its request code matches, with
        // RESULT_OK and the content Uri as data.
        shadowOf(supply).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void aPhotoUploadThatCannotEndInAMealEndsItsLoading() throws Exception {
        inStorage(this::photoUploadCutShort);
    }

    /** Posts the meal; the photo upload is under way but has not run yet. */
    private void postWithoutWaiting() {
        supply.findViewById(R.id.avSupply_txt_upload).performClick();
        Device.run(50);
        // The Post label may not hold the click listener itself, so the walk climbs parents until
        // a view does.
        View post = text(alert(), supply.getString(R.string.post));
        while (!post.hasOnClickListeners()) post = (View) post.getParent();
        // No looper run follows, so the upload is left queued for the caller to step through.
        post.performClick();
    }

    private void photoUploadCutShort(File storage) throws Exception {
        open("o1");
        select(3);
        type(R.id.avSupply_edt_mealName, "Orange Juice");
        type(R.id.avSupply_edt_initialPrice, "1");
        pickPhoto();

        // The photo is stored, but its download address can't be had: it is gone by then.
        postWithoutWaiting();
        File folder = new File(storage, "CustomerApp/Meal/o1/c2");
        // Main-looper tasks are run one at a time, at most 50, stopping as soon as the photo file
        // shows up in the category folder. This is before the download address is fetched.
        for (int i = 0; i < 50 && !(folder.isDirectory() && folder.list().length > 0); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // Deleting the stored file means the address lookup that follows fails.
        for (File f : folder.listFiles()) assertTrue(f.delete());
        Device.run(200);
        // That failure must end in the failed_upload_photo toast, a closed loading alert and no
        // new meal.
        assertEquals(supply.getString(R.string.failed_upload_photo), toast());
        assertNull(Var.mAlertLoading);
        assertTrue(newFoods().isEmpty());

        // The category is set back to none while the photo uploads.
        postWithoutWaiting();
        ((Spinner) supply.findViewById(R.id.avSupply_spinner_category)).setSelection(0);
        Device.run(200);
        assertEquals(supply.getString(R.string.missid_info), toast());
        assertNull(Var.mAlertLoading);
        assertTrue(newFoods().isEmpty());
    }

    /**
     * Only laid-out children are reachable this way, so a position must be a row currently on
     * screen.
     */
    private View choiceRow(int position) {
        return ((RecyclerView) supply.findViewById(R.id.avSupply_recycler_choices)).getChildAt(position);
    }

    private View itemRow(View choiceRow, int position) {
        return ((RecyclerView) choiceRow.findViewById(R.id.itemChoiceSupply_recycler_items)).getChildAt(position);
    }

    /**
     * 50 ms is run after the tap so the dialog it opens is showing for the next alert() call.
     */
    private void tapIn(View row, int id) {
        row.findViewById(id).performClick();
        Device.run(50);
    }

    @Test
    public void aNewChoiceGroupAndItsItemOfferTheirActionsBeforeTheyHaveNames() {
        open("o1");
        supply.findViewById(R.id.avSupply_img_showChoiceSupplier).performClick();
        Device.run(100);
        View group = choiceRow(0);
        tapIn(group, R.id.itemChoiceSupply_txt_duplicate);
        // Duplicating a group with no name yet is refused with complete_choice_data, and nothing
        // is copied.
        tap(alert(), supply.getString(R.string.duplicate));
        assertEquals(supply.getString(R.string.complete_choice_data), toast());
        tapIn(group, R.id.itemChoiceSupply_txt_visibility);
        tap(alert(), supply.getString(R.string.back));
        View item = itemRow(group, 0);
        tapIn(item, R.id.itemChoiceItemSupply_txt_visibility);
        tap(alert(), supply.getString(R.string.back));
        tapIn(item, R.id.itemChoiceItemSupply_txt_delete);
        tap(alert(), supply.getString(R.string.back));

        View max = group.findViewById(R.id.itemChoiceSupply_edt_maxSelect);
        ((RadioButton) group.findViewById(R.id.itemChoiceSupply_radioButton_multi)).performClick();
        assertEquals(View.VISIBLE, max.getVisibility());
        ((RadioButton) group.findViewById(R.id.itemChoiceSupply_radioButton_single)).performClick();
        assertEquals(View.GONE, max.getVisibility());

        tapIn(group, R.id.itemChoiceSupply_txt_delete);
        tap(alert(), supply.getString(R.string.delete));
        // Deleting the only group leaves the adapter empty.
        assertEquals(0, ((RecyclerView) supply.findViewById(R.id.avSupply_recycler_choices)).getAdapter().getItemCount());
    }

    @Test
    public void aDeletedItemAndADuplicatedGroupAreSavedApart() {
        open("o1");
        select(3);
        type(R.id.avSupply_edt_mealName, "Orange Juice");
        supply.findViewById(R.id.avSupply_img_showChoiceSupplier).performClick();
        Device.run(100);
        View group = choiceRow(0);
        ((EditText) group.findViewById(R.id.itemChoiceSupply_edt_name)).setText("Size");
        ((RadioButton) group.findViewById(R.id.itemChoiceSupply_radioButton_single)).performClick();
        ((EditText) itemRow(group, 0).findViewById(R.id.itemChoiceItemSupply_txt_name)).setText("Large");
        ((EditText) itemRow(group, 0).findViewById(R.id.itemChoiceItemSupply_txt_price)).setText("1.5");
        // A second item row is added to the group, so the group holds Large at 0 and Small at 1.
        tapIn(group, R.id.itemChoiceSupply_img_addItem);
        ((EditText) itemRow(group, 1).findViewById(R.id.itemChoiceItemSupply_txt_name)).setText("Small");
        ((EditText) itemRow(group, 1).findViewById(R.id.itemChoiceItemSupply_txt_price)).setText("1");
        // Deleting Large leaves the group with Small alone.
        tapIn(itemRow(group, 0), R.id.itemChoiceItemSupply_txt_delete);
        tap(alert(), supply.getString(R.string.delete));

        // The copy starts as Size with [Small]. Renaming it to Extra and its item to Medium must
        // not touch the original, so the save holds Size [Small] and Extra [Medium].
        tapIn(group, R.id.itemChoiceSupply_txt_duplicate);
        tap(alert(), supply.getString(R.string.duplicate));
        View copy = choiceRow(1);
        ((EditText) copy.findViewById(R.id.itemChoiceSupply_edt_name)).setText("Extra");
        ((EditText) itemRow(copy, 0).findViewById(R.id.itemChoiceItemSupply_txt_name)).setText("Medium");
        upload();

        List<?> choices = (List<?>) doc("Menu/o1/foods/" + newFoods().get(0)).get("choices");
        assertEquals(2, choices.size());
        List<?> sizes = (List<?>) ((Map<?, ?>) choices.get(0)).get("items");
        assertEquals(1, sizes.size());
        assertEquals(name("Small"), ((Map<?, ?>) sizes.get(0)).get("name"));
        List<?> extras = (List<?>) ((Map<?, ?>) choices.get(1)).get("items");
        assertEquals(1, extras.size());
        assertEquals(name("Medium"), ((Map<?, ?>) extras.get(0)).get("name"));
    }

    /**
     * Opens the meal picker for the chosen category and taps the meal. 100 ms is run on each side
     * so the dialog exists and the form is filled.
     */
    private void pickDoubleBurger() {
        supply.findViewById(R.id.avSupply_txt_mealId).performClick();
        Device.run(100);
        tap(latestDialog(), "Double Burger");
        Device.run(100);
    }

    @Test
    public void aPickedMealKeepsItsTranslationsThroughRebindsAndItsNestingThroughADelete() {
        open("o1");
        List<Object> sizes = new ArrayList<>();
        // Six items, named 0 to 5 in both languages, so the Size list is long enough to scroll and
        // recycle rows.
        for (int i = 0; i < 6; i++) sizes.add(map("name", map("ar", "ع" + i, "en", "Item " + i), "price", "" + i, "hide", false));
        // Group ids are 0, 1 and 2. Extras' nested entry {"1":"0"} refers to the other groups by
        // those ids.
        fs("Menu/o1/foods/f2", map("name", name("Double Burger"), "desc", name("Two patties"), "price", "3.00",
                "categoryId", "c1", "visible", true, "isWeight", false, "image", "", "choices", java.util.Arrays.asList(
                        map("id", "0", "name", name("Sauce"), "type", "single", "hide", false,
                                "items", java.util.Arrays.asList(map("name", name("Garlic"), "price", "0.5", "hide", false))),
                        map("id", "1", "name", map("ar", "حجم", "en", "Size"), "type", "single", "hide", false, "items", sizes),
                        map("id", "2", "name", name("Extras"), "type", "multi", "maxSelect", "2", "hide", false,
                                "items", java.util.Arrays.asList(map("name", name("Cheese"), "price", "0.5", "hide", false)),
                                "nested", map("1", "0")))));
        select(2);
        pickDoubleBurger();
        // Picking it again binds the same rows anew.
        pickDoubleBurger();

        RecyclerView items = choiceRow(1).findViewById(R.id.itemChoiceSupply_recycler_items);
        // Adds a blank item at adapter position 6, after the six items 0 to 5.
        tapIn(choiceRow(1), R.id.itemChoiceSupply_img_addItem);
        // Swiped to the blank item at the end, so rows that scroll out are bound again to others.
        for (int i = 0; i < 60; i++) items.scrollBy(20, 0);
        Device.run(50);
        // The blank row must still show empty fields after rebinding and must not carry over text
        // from a recycled row.
        View blank = items.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("", ((EditText) blank.findViewById(R.id.itemChoiceItemSupply_txt_name)).getText().toString());
        assertEquals("", ((EditText) blank.findViewById(R.id.itemChoiceItemSupply_txt_price)).getText().toString());

        // Deleting Sauce, id 0, shifts the other groups down by one.
        tapIn(choiceRow(0), R.id.itemChoiceSupply_txt_delete);
        tap(alert(), supply.getString(R.string.delete));
        upload();

        List<?> choices = (List<?>) doc("Menu/o1/foods/f2").get("choices");
        assertEquals(2, choices.size());
        Map<?, ?> size = (Map<?, ?>) choices.get(0);
        assertEquals(map("ar", "حجم", "en", "Size"), size.get("name"));
        List<?> saved = (List<?>) size.get("items");
        // The blank row added above is not saved: six items remain, each with both translations
        // intact.
        assertEquals(6, saved.size());
        for (int i = 0; i < 6; i++) assertEquals(map("ar", "ع" + i, "en", "Item " + i), ((Map<?, ?>) saved.get(i)).get("name"));
        // Extras' nesting moves from {"1":"0"} to {"0":"0"}, so the reference follows Size from id
        // 1 to its new id 0.
        assertEquals(map("0", "0"), ((Map<?, ?>) choices.get(1)).get("nested"));
    }

    @Test
    public void anExistingMealPickedFromTheCategoryIsOverwrittenKeepingItsPhoto() {
        open("o1");
        // Only a file Uri is used as the image value; no such file is written.
        String image = Uri.fromFile(new File(tmp.getRoot(), "f2.jpg")).toString();
        fs("Menu/o1/foods/f2", map("name", name("Double Burger"), "desc", name("Two patties"), "price", "3.00",
                "categoryId", "c1", "visible", true, "isWeight", false, "image", image));
        select(2);
        supply.findViewById(R.id.avSupply_txt_mealId).performClick();
        Device.run(100);
        View meals = latestDialog();
        // The picker lists a back row, a header, the category name, then only c1's meals. f3 in c2
        // is left out.
        assertEquals("Back\n" + supply.getString(R.string.the_foods) + "\nBurgers\nCheese Burger\nDouble Burger\n", texts(meals));
        tap(meals, "Double Burger");
        assertEquals("Double Burger", ((EditText) supply.findViewById(R.id.avSupply_edt_mealName)).getText().toString());
        assertEquals("3.00", ((EditText) supply.findViewById(R.id.avSupply_edt_initialPrice)).getText().toString());
        // The chosen meal's id is reused, so the post overwrites f2 instead of adding a food, and
        // "4" is stored as "4.00".
        type(R.id.avSupply_edt_initialPrice, "4");
        upload();
        assertTrue(newFoods().isEmpty());
        assertEquals("4.00", doc("Menu/o1/foods/f2").get("price"));
        assertEquals(name("Double Burger"), doc("Menu/o1/foods/f2").get("name"));
        // The photo address is kept, since no new photo was picked.
        assertEquals(image, doc("Menu/o1/foods/f2").get("image"));
    }

    @Test
    public void aMealDeletedFromThePickerIsGoneFromTheMenuAndTheList() {
        open("o1");
        select(2);
        supply.findViewById(R.id.avSupply_txt_mealId).performClick();
        Device.run(100);
        View meals = latestDialog();
        ((View) text(meals, "Cheese Burger").getParent()).findViewById(R.id.itemOfferatItem_img_delete).performClick();
        Device.run(50);
        tap(latestDialog(), supply.getString(R.string.delete));
        Device.run(100);
        assertNull(doc("Menu/o1/foods/f1"));
        // Only f1 is removed; the other meals keep their ids.
        assertEquals("[f2, f3]", ids("Menu/o1/foods").toString());
        assertTrue(texts(alert()).contains(supply.getString(R.string.meal_deleted_successfully)));
        assertNull(Var.mAlertLoading);
        // The open picker drops the deleted meal without being reopened.
        assertFalse(texts(meals).contains("Cheese Burger"));
        assertTrue(texts(meals).contains("Double Burger"));
    }

    /**
     * Checks run in order: category, name of at least 2 characters, description of at least 2 when
     * given, then a price. Weight mode asks for a kilo price instead.
     */
    @Test
    public void theFormRefusesWhatIsOutOfRange() {
        open("o1");
        type(R.id.avSupply_edt_mealName, "Tea");
        upload();
        assertEquals(supply.getString(R.string.select_category_please), toast());
        select(3);
        type(R.id.avSupply_edt_mealName, "T");
        upload();
        assertEquals(supply.getString(R.string.meal_name_must_not_be_less_than_2_chars), toast());
        type(R.id.avSupply_edt_mealName, "Tea");
        type(R.id.avSupply_edt_mealDesc, "x");
        upload();
        assertEquals(supply.getString(R.string.meal_desc_must_not_be_less_than_2_chars), toast());
        // An empty description passes, so the next refusal comes from the missing price.
        type(R.id.avSupply_edt_mealDesc, "");
        upload();
        assertEquals(supply.getString(R.string.enter_meal_pricing), toast());
        ((android.widget.CheckBox) supply.findViewById(R.id.avSupply_check_weight)).setChecked(true);
        upload();
        assertEquals(supply.getString(R.string.enter_kilo_price), toast());
        assertTrue(newFoods().isEmpty());

        // With weight mode on, the test expects isWeight true and the price stored as the plain
        // "7".
        type(R.id.avSupply_edt_initialPrice, "7");
        upload();
        Map<String, Object> tea = doc("Menu/o1/foods/" + newFoods().get(0));
        assertEquals(true, tea.get("isWeight"));
        assertEquals("7", tea.get("price"));
    }

    // Job 43
    @Test
    public void addCategoryWritesANewCategoryAndAddsItToTheSpinner() {
        open("o1");
        // Position 1 opens the add-category dialog instead of choosing a category.
        select(1);
        EditText name = alert().findViewById(R.id.dialogAddCategory_edt_name);
        name.setText("D");
        alert().findViewById(R.id.dialogAddCategory_txt_positive).performClick();
        Device.run(100);
        assertEquals(supply.getString(R.string.category_name_must_not_be_less_than_2_chars), toast());
        // A one-letter name is refused and the category count stays at the seeded 2.
        assertEquals(2, ids("Menu/o1/categories").size());

        name.setText("Desserts");
        alert().findViewById(R.id.dialogAddCategory_txt_positive).performClick();
        Device.run(200);
        List<String> ids = ids("Menu/o1/categories");
        ids.removeAll(java.util.Arrays.asList("c1", "c2"));
        assertEquals(1, ids.size());
        // A new category is written with both names equal and sort 0.
        assertEquals(map("name", name("Desserts"), "sort", 0L), doc("Menu/o1/categories/" + ids.get(0)));
        SpinnerAdapter adapter = ((Spinner) supply.findViewById(R.id.avSupply_spinner_category)).getAdapter();
        // Five entries: no category, add, c1, c2, and the new one.
        assertEquals(5, adapter.getCount());
    }

    /**
     * Builds a dropdown row from the adapter with a throwaway parent, so its edit and delete icons
     * can be tapped without opening the spinner.
     */
    private View categoryRow(int position) {
        Spinner spinner = supply.findViewById(R.id.avSupply_spinner_category);
        return spinner.getAdapter().getDropDownView(position, null, new FrameLayout(supply));
    }

    // Job 44
    @Test
    public void aCategoryRowRenamesTheCategory() {
        open("o1");
        // Row 2 is c1, named Burgers.
        categoryRow(2).findViewById(R.id.categorySpinnerItem_img_edit).performClick();
        Device.run(50);
        EditText name = alert().findViewById(R.id.dialogEditCategoryName_edt_name);
        assertEquals("Burgers", name.getText().toString());
        name.setText("B");
        alert().findViewById(R.id.dialogEditCategoryName_txt_positive).performClick();
        assertEquals(supply.getString(R.string.category_name_must_not_be_less_than_2_chars), toast());
        name.setText("Big Burgers");
        alert().findViewById(R.id.dialogEditCategoryName_txt_positive).performClick();
        Device.run(200);
        // The new name is written to both languages.
        assertEquals(name("Big Burgers"), doc("Menu/o1/categories/c1").get("name"));
    }

    @Test
    public void aCategoryRowDeletesTheCategoryWithItsFoods() {
        open("o1");
        categoryRow(2).findViewById(R.id.categorySpinnerItem_img_delete).performClick();
        Device.run(50);
        assertTrue(texts(alert()).contains("Burgers"));
        alert().findViewById(R.id.dialogDeleteCategory_txt_positive).performClick();
        Device.run(200);
        assertEquals("[c2]", ids("Menu/o1/categories").toString());
        // Deleting c1 removes its foods f1 and f2, leaving only f3 from c2.
        assertEquals("[f3]", ids("Menu/o1/foods").toString());
    }

    // Jobs 36 and 37 from SupplyAV's icons
    @Test
    public void theMenuIconsCopyAndDelete() {
        open("o1");
        supply.findViewById(R.id.avSupply_img_copyMenu).performClick();
        Device.run(100);
        // The first tap picks the source restaurant (o1) and the second picks the target (o2). The
        // foods are copied with their ids unchanged.
        tap(alert(), "Burger Hut");
        tap(alert(), "Pizza Place");
        tap(alert(), supply.getString(R.string.copy));
        assertEquals("[f1, f2, f3]", ids("Menu/o2/foods").toString());

        supply.findViewById(R.id.avSupply_img_deleteMenu).performClick();
        Device.run(100);
        tap(alert(), "Pizza Place");
        tap(alert(), supply.getString(R.string.delete));
        assertTrue(ids("Menu/o2/foods").isEmpty());
        assertTrue(ids("Menu/o2/categories").isEmpty());
        // Deleting o2's menu leaves the source restaurant's three foods in place.
        assertEquals(3, ids("Menu/o1/foods").size());
    }
}
