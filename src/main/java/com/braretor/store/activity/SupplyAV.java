/*
 * Lets a signed-in user add a meal to a restaurant's Firestore menu, or overwrite an existing one.
 * Startup runs from the sign-in check to checkInternet, which reads the restaurant_id extra.
 * loadRestaurant then fetches that restaurant, and runOnline wires the form and fills the category
 * spinner. After the user picks a category, they may pick an existing meal: that fills the form
 * and sets mMealId so the save overwrites that document. Upload asks for confirmation, then
 * checkInputs validates the fields and filters the choice groups. Saving goes through uploadAvatar
 * (compress, upload to Storage, fetch the URL) and then uploadMeal, or straight to uploadMeal when
 * no new picture was chosen. mCategory, mMealId, mUriAvatar and mAvatarUrl are shared across these
 * asynchronous callbacks, and each step reads them at the moment it runs.
 */
package com.braretor.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.braretor.store.R;
import com.braretor.store.adapter.CategorySpinnerAdapter;
import com.braretor.store.adapter.ChoiceAP;
import com.braretor.store.fbmodel.Category;
import com.braretor.store.fbmodel.Choice;
import com.braretor.store.fbmodel.ChoiceItem;
import com.braretor.store.fbmodel.Food;
import com.braretor.store.fbmodel.Localizable;
import com.braretor.store.fbmodel.OfferatRestaurant;
import com.braretor.store.global.Cod;
import com.braretor.store.global.Mtd;
import com.braretor.store.localmodel.CustomSpinnerItem;
import com.braretor.store.utils.AddCategoryHelper;
import com.braretor.store.utils.AppVersionHelper;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.CopyMenu;
import com.braretor.store.utils.DeleteMenu;
import com.braretor.store.utils.DialogConfirm;
import com.braretor.store.utils.DialogInform;
import com.braretor.store.utils.DialogOffRestaurants;
import com.braretor.store.utils.SignOut;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * mRestaurant is assigned only when the restaurant query returns one result, and the form is wired
 * only after that, so every handler below can read it as non-null.
 */
public class SupplyAV extends AppCompatActivity {
    private static final String TAG = "SupplyAV_TAG";
    /**
     * mMealId holds the id of an existing meal picked from the meals dialog; while it is
     * non-empty, checkInputs saves to that document instead of generating a new id. mAvatarUrl is
     * the stored image URL reused when no new picture is picked.
     */
    private String mMealId, mAvatarUrl;
    private OfferatRestaurant mRestaurant;
    /**
     * A gallery picture chosen in onActivityResult; while non-null, checkInputs uploads it first
     * and its download URL replaces mAvatarUrl in the saved meal.
     */
    private Uri mUriAvatar = null;
    private ImageView mImgBack, mImgCopyMenu, mImgDeleteMenu, mImgAddChoice, mImgAvatar, mImgRemoveMealId;
    private RecyclerView mRecyclerChoices;
    private TextView mTxtUpload, mTxtRestaurantName, mTxtMealId;
    private Spinner mSpinnerCategory;
    private EditText mEdtMealName, mEdtMealDesc, mEdtInitialPrice;
    private CategorySpinnerAdapter mCategoryAdapter;
    /**
     * The selected category; it is null while position 0 or the add entry is selected, and
     * checkInputs and uploadMeal both refuse to save without it.
     */
    private CustomSpinnerItem mCategory;
    /**
     * Its public mList is read and edited directly by this activity, which also sends the change
     * notifications itself.
     */
    private ChoiceAP mChoicesAP;
    private ProgressRelativeLayout mRoot;
    private CheckBox mCheckWeight;
    /**
     * Passed to the copy and delete menu helpers from inside listeners, where this would refer to
     * the listener.
     */
    private Activity mActivity = this;

    @Override
    protected void onResume() {
        // This runs on every return to the foreground, so a session lost while the screen was in
        // the background sends the user to login again.
        super.onResume();
        if (!Auth.isSignedIn())
            AvLauncher.launchLoginAV(this);
        else {
            AppVersionHelper.checkVersion(this);
            new SignOut(this, false).query();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_supply);
        // Starts as a non-null empty URL, so a meal saved with no picture, or without a picked
        // meal's image, passes that empty value to uploadMeal.
        mAvatarUrl = "";
        mRestaurant = null;
        // Without an intent there is no restaurant_id extra to read, so the screen closes before
        // touching any view.
        if (getIntent() == null) {
            finish();
            return;
        }
        // Loading starts only when the user is already signed in here; onResume only relaunches
        // login and does not call checkInternet.
        if (!Auth.isSignedIn())
            AvLauncher.launchLoginAV(this);
        else
            checkInternet();
    }

    /**
     * With no connection it shows an error state whose retry button calls this method again, so
     * retries repeat until a connection exists. With a connection, a missing or empty
     * restaurant_id closes the screen with a toast.
     */
    private void checkInternet() {
        mRoot = findViewById(R.id.avSupply_progress_root);
        if (!Mtd.isConnected(this)) {
            mRoot.showError(R.drawable.wifi_gray_250, getString(R.string.no_connection_to_internet), getString(R.string.check_your_internet_connection), getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkInternet();
                }
            });
        } else {
            String restaurantId = getIntent().getStringExtra("restaurant_id");
            if (!TextUtils.isEmpty(restaurantId)) {
                mRoot.showLoading();
                loadRestaurant(restaurantId);
            } else {
                Mtd.toast(R.string.missid_info, this);
                finish();
            }
        }
    }

    /**
     * The result is accepted only when exactly one restaurant matches; zero or several results
     * close the screen, and runOnline is reached only with mRestaurant set.
     */
    private void loadRestaurant(String restaurantId) {
        OfferatRestaurant.Database.getSingle(restaurantId, new OfferatRestaurant.Listener() {
            @Override
            public void onListener(List<OfferatRestaurant> restaurants) {
                if (restaurants.size() != 1) {
                    finish();
                    return;
                }
                mRestaurant = restaurants.get(0);
                runOnline();
            }
        });
    }

    /**
     * initUI must run first, because listenUI sets listeners on the views it finds and the spinner
     * listener created by loadCategories writes to mTxtMealId.
     */
    private void runOnline() {
        mRoot.showContent();
        initUI();
        listenUI();
        loadCategories();
        mTxtRestaurantName.setText(mRestaurant.getName().localized(getApplicationContext()));
    }

    /**
     * Positions 0 and 1 are reserved with null entries: position 1 opens the add-category flow,
     * and real categories start at index 2. For example, three categories give a five-item list.
     * It is called again after a category is added, and each call builds a new adapter.
     */
    private void loadCategories() {
        Category.Database.getRestaurantCategories(mRestaurant.getId(), new Category.CategoryListener() {
            @Override
            public void onListener(List<Category> categories) {
                ArrayList<CustomSpinnerItem> customSpinnerItems = new ArrayList<>();
                customSpinnerItems.add(null);
                customSpinnerItems.add(null);
                if (categories.size() > 0) {
                    for (Category category : categories) {
                        CustomSpinnerItem customSpinnerItem = new CustomSpinnerItem();
                        customSpinnerItem.setTitle(category.getName().localized(getApplicationContext()));
                        customSpinnerItem.setId(category.getId());
                        customSpinnerItem.setRestaurantId(mRestaurant.getId());
                        customSpinnerItems.add(customSpinnerItem);
                    }
                }
                initSpinnerCategory(customSpinnerItems);
            }
        });
    }

    /**
     * Each call replaces the spinner's adapter and listener. Every selection clears mCategory and
     * the picked meal id, so a meal chosen under one category is not saved into another. Only
     * items with a non-empty id become mCategory, so the null entry at position 0 leaves it null.
     */
    private void initSpinnerCategory(final ArrayList<CustomSpinnerItem> customSpinnerItems) {
        mSpinnerCategory = findViewById(R.id.avSupply_spinner_category);
        mCategoryAdapter = new CategorySpinnerAdapter(this, customSpinnerItems);
        mSpinnerCategory.setAdapter(mCategoryAdapter);
        mSpinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mCategory = null;
                mMealId = Mtd.initString();
                mTxtMealId.setText(Mtd.initString());
                // Position 1 is the reserved add-category entry, and selecting it leaves mCategory
                // null until the user picks a real category.
                if (position == 1) {
                    addCategory();
                } else {
                    CustomSpinnerItem category = (CustomSpinnerItem) adapterView.getItemAtPosition(position);
                    if (category != null && !TextUtils.isEmpty(category.getId())) mCategory = category;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The helper's callback reads the new category as the first list element. loadCategories is
     * started to rebuild the spinner asynchronously, while the new item is also appended to the
     * current adapter at once.
     */
    private void addCategory() {
        new AddCategoryHelper(this, mRestaurant.getId(), new Category.CategoryListener() {
            @Override
            public void onListener(List<Category> categories) {
                Category category = categories.get(0);
                loadCategories();
                Locale locale = Mtd.getCurrentLocale(SupplyAV.this);
                String locale_lang = Mtd.initString();
                // The title is set only for Arabic (localized name) and English (English name);
                // for any other language the item is added with no title.
                if (locale != null && !TextUtils.isEmpty(locale.getLanguage())) locale_lang = locale.getLanguage().toLowerCase();
                CustomSpinnerItem item = new CustomSpinnerItem();
                if (locale_lang.equals("ar")) item.setTitle(category.getName().localized(getApplicationContext()));
                else if (locale_lang.equals("en")) item.setTitle(category.getName().getEn());
                item.setId(category.getId());
                item.setRestaurantId(mRestaurant.getId());
                mCategoryAdapter.add(item);
                mCategoryAdapter.notifyDataSetChanged();
            }
        }).run();
    }

    private void listenUI() {
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTxtRestaurantName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing another restaurant closes this screen and opens a fresh one for that
                // id, so none of the form state is carried over; any result other than one
                // restaurant is ignored.
                DialogOffRestaurants.newInstance(null, false, false, SupplyAV.this).show(new OfferatRestaurant.Listener() {
                    @Override
                    public void onListener(List<OfferatRestaurant> restaurants) {
                        if (restaurants.size() != 1) return;
                        finish();
                        Mtd.launchSupplyAV(SupplyAV.this, restaurants.get(0).getId());
                    }
                });
            }
        });
        // Weight mode changes what the price field means: a per-kilo price when checked, otherwise
        // a base price before choices. checkInputs also treats an empty price differently in each
        // mode.
        mCheckWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    mEdtInitialPrice.setHint(R.string.kilo_price);
                else
                    mEdtInitialPrice.setHint(R.string.basic_price_without_choices);
            }
        });
        // Setting false after attaching the listener starts every form out of weight mode; the
        // matching hint was already set in initUI.
        mCheckWeight.setChecked(false);
        mImgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image comes back in onActivityResult under the same request code,
                // Cod.AVATAR_COD.
                Mtd.launchSingleGalleryIntent(SupplyAV.this, Cod.AVATAR_COD);
            }
        });
        mImgDeleteMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteMenu.newInstance(mActivity).run();
            }
        });
        mImgCopyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyMenu.newInstance(mActivity).run();
            }
        });
        mTxtUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty name is caught here; the full validation runs in checkInputs after
                // the user confirms, and the dialog is dismissed before that starts.
                String mealName = mEdtMealName.getText().toString().trim();
                if (TextUtils.isEmpty(mealName)) {
                    Mtd.toast(R.string.enter_meal_name, getApplicationContext());
                } else {
                    DialogConfirm.newInstance(getString(R.string.upload_meal), mealName, getString(R.string.post), getString(R.string.back), SupplyAV.this).show(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Mtd.dismissAlert();
                            checkInputs();
                        }
                    });
                }
            }
        });
        mTxtMealId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing meal can only be looked up once both the restaurant and a real
                // category are set.
                if (mRestaurant == null || TextUtils.isEmpty(mRestaurant.getId())) {
                    Mtd.toast(R.string.select_restaurant_please, SupplyAV.this);
                } else if (mCategory == null) {
                    Mtd.toast(R.string.select_category_please, SupplyAV.this);
                } else {
                    Mtd.dialogMeals(mRestaurant.getId(), mCategory.getId(), mCategory.getTitle(), null, true, SupplyAV.this, new Food.FoodListener() {
                        @Override
                        public void onListener(List<Food> model) {
                            // Only the first Food in the result is used; an empty list or a meal
                            // missing any of the three ids is ignored without a message.
                            if (model.size() <= 0) return;
                            Food meal = model.get(0);
                            if (meal == null || TextUtils.isEmpty(meal.getRestaurantId()) || TextUtils.isEmpty(meal.getCategoryId()) || TextUtils.isEmpty(meal.getId()))
                                return;
                            selectFood(meal);
                        }
                    });
                }
            }
        });
        mImgRemoveMealId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id makes the next save generate a new document id, while the filled
                // fields stay, so the same inputs are saved as a new meal.
                mMealId = Mtd.initString();
                mTxtMealId.setText(Mtd.initString());
            }
        });
        mImgAddChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds an empty, visible group at the end; with two groups in the list, the insert
                // is reported at index 2.
                Choice choice = new Choice();
                choice.setHide(false);
                mChoicesAP.mList.add(choice);
                mChoicesAP.notifyItemInserted(mChoicesAP.mList.size() - 1);
            }
        });
    }

    /**
     * Checks the same ids as the dialog callback. It records mMealId so saves overwrite this meal
     * and shows the meal's name on the id field. Setting the checkbox last fires the hint listener
     * when the weight state changes.
     */
    private void selectFood(Food meal) {
        if (meal == null || TextUtils.isEmpty(meal.getRestaurantId()) || TextUtils.isEmpty(meal.getCategoryId()) || TextUtils.isEmpty(meal.getId())) {
            Mtd.cookieError(R.string.missid_info, this);
            return;
        }
        mMealId = meal.getId();
        if (!TextUtils.isEmpty(meal.getName().localized(getApplicationContext())))
            mTxtMealId.setText(meal.getName().localized(getApplicationContext()));
        if (!TextUtils.isEmpty(meal.getImage())) Picasso.get().load(meal.getImage()).into(mImgAvatar);
        else mImgAvatar.setImageResource(R.drawable.upload_image_wp);
        fillMealInputs(meal);
        mCheckWeight.setChecked(meal.isWeight());
    }

    /**
     * Every field is either filled from the meal or reset, so nothing from a previously picked
     * meal remains. mAvatarUrl follows the meal's stored image so that saving without a new
     * picture keeps it. mUriAvatar is left as it is, so a picture already picked from the gallery
     * is still uploaded.
     */
    private void fillMealInputs(Food meal) {
        if (!TextUtils.isEmpty(meal.getName().localized(getApplicationContext())))
            mEdtMealName.setText(meal.getName().localized(getApplicationContext()));
        else mEdtMealName.setText(Mtd.initString());
        if (!TextUtils.isEmpty(meal.getDesc().localized(getApplicationContext())))
            mEdtMealDesc.setText(meal.getDesc().localized(getApplicationContext()));
        else mEdtMealDesc.setText(Mtd.initString());
        if (!TextUtils.isEmpty(meal.getPrice())) mEdtInitialPrice.setText(meal.getPrice());
        else mEdtInitialPrice.setText(Mtd.initString());
        if (!TextUtils.isEmpty(meal.getImage())) {
            Picasso.get().load(meal.getImage()).into(mImgAvatar);
            mAvatarUrl = meal.getImage();
        } else {
            mImgAvatar.setImageResource(R.drawable.upload_image_wp);
            mAvatarUrl = Mtd.initString();
        }
        // The list is cleared first so groups from a previous meal never mix in. addAll puts the
        // meal's own Choice objects into the adapter, and these are what checkInputs later edits.
        mChoicesAP.mList.clear();
        mChoicesAP.notifyDataSetChanged();
        if (meal.getChoices() != null && meal.getChoices().size() > 0) {
            mChoicesAP.mList.addAll(meal.getChoices());
            mChoicesAP.notifyDataSetChanged();
        }
    }

    /**
     * Checks run in this order: category, name, description, choice groups, price, document id.
     * The first failure shows an error and stops, and nothing is saved.
     */
    private void checkInputs() {
        if (mCategory == null || TextUtils.isEmpty(mCategory.getId())) {
            Mtd.cookieError(R.string.select_category_please, this);
            return;
        }
        String mealName = "";
        // The name must be 2 to 50 characters. Any result outside these four cases leaves mealName
        // empty, so the check below stops the save.
        switch (Mtd.checkEdt(mEdtMealName, 2, 50)) {
            case Cod.ERROR_EMPTY_COD:
                Mtd.cookieError(R.string.enter_meal_name, this);
                break;
            case Cod.ERROR_LESS_COD:
                Mtd.cookieError(R.string.meal_name_must_not_be_less_than_2_chars, this);
                break;
            case Cod.ERROR_MORE_COD:
                Mtd.cookieError(R.string.meal_name_must_not_be_more_than_50_chars, this);
                break;
            case Cod.SUCCESS_COD:
                mealName = Mtd.extractEdt(mEdtMealName);
                break;
        }
        if (TextUtils.isEmpty(mealName)) return;
        String mealDesc = "";
        // The description is optional: empty input keeps it as an empty string, but any given text
        // must be 2 to 1000 characters.
        switch (Mtd.checkEdt(mEdtMealDesc, 2, 1000)) {
            case Cod.ERROR_EMPTY_COD:
                break;
            case Cod.ERROR_LESS_COD:
                Mtd.cookieError(R.string.meal_desc_must_not_be_less_than_2_chars, this);
                return;
            case Cod.ERROR_MORE_COD:
                Mtd.cookieError(R.string.meal_desc_must_not_be_more_than_1000_chars, this);
                return;
            case Cod.SUCCESS_COD:
                mealDesc = Mtd.extractEdt(mEdtMealDesc);
                break;
            default:
                return;
        }
        // The raw text is kept; it is reformatted with formatPrice only in non-weight mode and
        // only when it is not empty.
        String initialPrice = mEdtInitialPrice.getText().toString().trim();
        List<String> listGroupNames = new ArrayList<>();
        List<Choice> listDoneGroups = new ArrayList<>();
        // A group is kept only with a non-empty localized name, a type and at least one item. A
        // repeated name aborts the save, and this check runs before the items are filtered. Kept
        // groups have their items replaced by the valid ones, changing the adapter's objects. For
        // example, items "Small"/5 and ""/3 keep only "Small".
        for (Choice group : mChoicesAP.mList) {
            if (group.getName() != null && !TextUtils.isEmpty(group.getName().localized(getApplicationContext())) && !TextUtils.isEmpty(group.getType()) && group.getItems() != null && group.getItems().size() > 0) {
                if (listGroupNames.contains(group.getName().localized(getApplicationContext()))) {
                    Mtd.toast(getString(R.string.group_name_must_be_unique) + " - " + group.getName().localized(getApplicationContext()), getApplicationContext());
                    return;
                } else
                    listGroupNames.add(group.getName().localized(getApplicationContext()));
                List<ChoiceItem> listDoneItems = new ArrayList<>();
                for (ChoiceItem item : group.getItems()) {
                    // An item counts only with both a localized name and a price; a group left
                    // with no valid items is dropped without a message.
                    if (item.getName() != null && !TextUtils.isEmpty(item.getName().localized(getApplicationContext())) && !TextUtils.isEmpty(item.getPrice()))
                        listDoneItems.add(item);
                }
                if (listDoneItems.size() > 0) {
                    group.setItems(listDoneItems);
                    listDoneGroups.add(group);
                }
            }
        }
        boolean isWeight = mCheckWeight.isChecked();
        // Weight mode always requires the per-kilo price. Otherwise an empty price passes only if
        // some kept group has type "single": one such group with items gives a save whose
        // initialPrice is empty.
        if (isWeight) {
            if (TextUtils.isEmpty(initialPrice)) {
                Mtd.toast(R.string.enter_kilo_price, this);
                return;
            }
        } else {
            if (TextUtils.isEmpty(initialPrice)) {
                // Without a base price, at least one "single" choice group must supply the price
                boolean confirmed = false;
                if (listDoneGroups.size() > 0)
                    for (int i = 0; i < listDoneGroups.size(); i++) {
                        Choice group = listDoneGroups.get(i);
                        if (group != null && !TextUtils.isEmpty(group.getType()) && group.getType().equals("single"))
                            confirmed = true;
                    }
                if (!confirmed) {
                    Mtd.cookieError(R.string.enter_meal_pricing, this);
                    return;
                }
            } else
                initialPrice = Mtd.formatPrice(initialPrice);
        }
        String id = Mtd.initString();
        if (!TextUtils.isEmpty(mMealId))
            id = mMealId;
        else {
            // document() with no path generates a new random id on the client without writing
            // anything. uploadMeal later writes to this same collection path, and the photo file
            // is named after the same id.
            id = Mtd.fs().collection("Menu").document(mRestaurant.getId()).collection("foods").document().getId();
            if (TextUtils.isEmpty(id)) {
                Mtd.cookieError(R.string.missid_info, this);
                return;
            }
        }
        // Each path from here dismisses the loading indicator on both success and failure.
        Mtd.showLoading(this);
        if (mUriAvatar != null)
            uploadAvatar(id, mealName, mealDesc, initialPrice, listDoneGroups, isWeight);
        else
            uploadMeal(id, mealName, mealDesc, mAvatarUrl, initialPrice, listDoneGroups, isWeight);
    }

    /**
     * Decodes the picked picture, compresses it to JPEG at quality 25 and uploads the bytes. It
     * then fetches the download URL and passes it on to uploadMeal. Any failure, including a
     * decode error or an empty URL, dismisses loading and shows the same photo error.
     */
    private void uploadAvatar(final String mealId, final String mealName, final String mealDesc, final String initialPrice, final List<Choice> listDoneGroups, final boolean isWeight) {
        byte[] byteArray;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mUriAvatar);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
            byteArray = baos.toByteArray();
        } catch (IOException e) {
            Mtd.dismissLoading();
            Mtd.cookieError(R.string.failed_upload_photo, this);
            return;
        }
        // The file is named after the meal id under the restaurant and category read at this
        // moment, so uploading again for the same meal and category replaces the earlier file.
        final StorageReference avRef = Mtd.sg().child("CustomerApp").child("Meal").child(mRestaurant.getId()).child(mCategory.getId()).child(mealId + ".jpg");
        avRef.putBytes(byteArray).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                avRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String url = uri.toString();
                        if (!TextUtils.isEmpty(url))
                            uploadMeal(mealId, mealName, mealDesc, url, initialPrice, listDoneGroups, isWeight);
                        else {
                            Mtd.dismissLoading();
                            Mtd.cookieError(R.string.failed_upload_photo, SupplyAV.this);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Mtd.dismissLoading();
                        Mtd.cookieError(R.string.failed_upload_photo, SupplyAV.this);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Mtd.dismissLoading();
                Mtd.cookieError(R.string.failed_upload_photo, SupplyAV.this);
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
            }
        });
    }

    private void uploadMeal(String mealId, final String mealName, String mealDesc, String url, String initialPrice, List<Choice> listDoneGroups, boolean isWeight) {
        // The category is read again here. It can change while the photo is uploading, so the meal
        // is saved under whatever category is selected at this moment, and not at all when none is.
        if (TextUtils.isEmpty(mealName) || mCategory == null || TextUtils.isEmpty(mCategory.getId())) {
            Mtd.dismissLoading();
            Mtd.toast(R.string.missid_info, this);
            return;
        }
        // The name and description are each passed twice, so both values of every Localizable hold
        // the same text typed in the form.
        Map<String, Object> meal = Food.new_DB(new Localizable(mealName, mealName),
                new Localizable(mealDesc, mealDesc), url,
                initialPrice, mCategory.getId(), true, isWeight, listDoneGroups);
        // set without merge options replaces the whole document, so editing an existing meal
        // replaces all of its stored fields with this map.
        Mtd.fs().collection("Menu").document(mRestaurant.getId()).collection("foods").document(mealId).set(meal)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Mtd.dismissLoading();
                        // The form is not reset and mMealId is not set to the id just written, so
                        // pressing upload again for a new meal creates yet another document.
                        DialogInform.newInstance(getString(R.string.meal_posted_successfully), mealName, R.drawable.food_color_512px, R.drawable.square_pale_violet, SupplyAV.this).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Mtd.dismissLoading();
                        Mtd.toast(R.string.onFailure, SupplyAV.this);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the avatar request is handled. A successful pick stores the URI and shows it, while
        // a cancelled or empty result clears both the URI and the stored URL, so the meal is saved
        // with an empty image URL.
        if (requestCode == Cod.AVATAR_COD)
            if (data != null && data.getData() != null && resultCode == Activity.RESULT_OK) {
                mUriAvatar = data.getData();
                mImgAvatar.setImageURI(mUriAvatar);
                mAvatarUrl = Mtd.initString();
            } else {
                mUriAvatar = null;
                mImgAvatar.setImageResource(R.drawable.upload_image_wp);
                mAvatarUrl = Mtd.initString();
            }
    }

    /**
     * Finds every view that listenUI and the callbacks use, and sets the price hint from the
     * checkbox's current state. It also attaches an empty ChoiceAP, which fillMealInputs and the
     * add button fill later.
     */
    private void initUI() {
        mImgCopyMenu = findViewById(R.id.avSupply_img_copyMenu);
        mImgDeleteMenu = findViewById(R.id.avSupply_img_deleteMenu);
        mImgAddChoice = findViewById(R.id.avSupply_img_showChoiceSupplier);
        mImgBack = findViewById(R.id.avSupply_img_back);
        mTxtRestaurantName = findViewById(R.id.avSupply_txt_restaurantName);
        mCheckWeight = findViewById(R.id.avSupply_check_weight);
        mTxtMealId = findViewById(R.id.avSupply_txt_mealId);
        mImgRemoveMealId = findViewById(R.id.avSupply_img_removeMealId);
        mEdtMealName = findViewById(R.id.avSupply_edt_mealName);
        mEdtMealDesc = findViewById(R.id.avSupply_edt_mealDesc);
        mEdtInitialPrice = findViewById(R.id.avSupply_edt_initialPrice);
        if (mCheckWeight.isChecked())
            mEdtInitialPrice.setHint(R.string.kilo_price);
        else
            mEdtInitialPrice.setHint(R.string.basic_price_without_choices);
        mImgAvatar = findViewById(R.id.avSupply_img_avatar);
        mTxtUpload = findViewById(R.id.avSupply_txt_upload);
        mRecyclerChoices = findViewById(R.id.avSupply_recycler_choices);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerChoices.setLayoutManager(linearLayoutManager);
        mChoicesAP = new ChoiceAP(this);
        mRecyclerChoices.setAdapter(mChoicesAP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow only closes the screen; nothing typed into the form is saved.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

}
