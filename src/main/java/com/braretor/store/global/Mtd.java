package com.braretor.store.global;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.activity.ChatRoomAV;
import com.braretor.store.activity.DisZonePriceAV;
import com.braretor.store.activity.SupplyAV;
import com.braretor.store.activity.TrackingAV;
import com.braretor.store.adapter.MealAdapter;
import com.braretor.store.apis.APIs;
import com.braretor.store.fbmodel.ActiveId;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.CaptainAmount;
import com.braretor.store.fbmodel.CaptainLastOrder;
import com.braretor.store.fbmodel.CaptainUptime;
import com.braretor.store.fbmodel.CmLatLng;
import com.braretor.store.fbmodel.CompanyRatio;
import com.braretor.store.fbmodel.DrivingPrice;
import com.braretor.store.fbmodel.Food;
import com.braretor.store.fbmodel.Localizable;
import com.braretor.store.fbmodel.OfferatRestaurant;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.fbmodel.Province;
import com.braretor.store.fbmodel.RestaurantYalaSystem;
import com.braretor.store.fbmodel.ServerTime;
import com.braretor.store.fbmodel.Tracking;
import com.braretor.store.fbmodel.User;
import com.braretor.store.fbmodel.WorkArea;
import com.braretor.store.fbmodel.YalaBPending;
import com.braretor.store.localmodel.ItemModel;
import com.braretor.store.ntf.Token;
import com.braretor.store.remote.RetrofitClient;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.EdtHelper;
import com.braretor.store.utils.GooglePlayServices;
import com.braretor.store.utils.MoneyHP;
import com.braretor.store.utils.ProgressDialog;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.vlonjatg.progressactivity.ProgressLinearLayout;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers: database roots, checks on loaded records, screen launches, dialogs and small
 * text, location and view utilities. Every member is static.
 */
public class Mtd {

    // ============================================ DATABASES =====================================

    /**
     * Root of the Realtime Database.
     */
    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public static FirebaseFirestore fs() {
        return FirebaseFirestore.getInstance();
    }

    /**
     * A Firestore collection by name, ready for where/orderBy/limit.
     */
    public static CollectionReference query(String collection) {
        return fs().collection(collection);
    }

    public static WriteBatch batch() {
        return fs().batch();
    }

    /**
     * Root of the storage bucket.
     */
    public static StorageReference sg() {
        return FirebaseStorage.getInstance().getReference();
    }

    // ============================================ SNAPSHOT CHECKS ===============================

    /**
     * A node that exists and holds a value, so getValue() is never null afterwards.
     */
    public static boolean isThisDsOk(@Nullable DataSnapshot ds) {
        return ds != null && ds.exists() && ds.getValue() != null;
    }

    public static boolean isDoc(@Nullable DocumentSnapshot ds) {
        return ds != null && ds.exists();
    }

    /**
     * A query result with at least one document.
     */
    public static boolean isQuery(@Nullable QuerySnapshot qs) {
        return qs != null && !qs.isEmpty();
    }

    // ============================================ MODEL CHECKS ==================================

    /**
     * A restaurant record is usable when it has a name and a location; the location is the centre
     * of the nearby-driver tracker and of every distance shown for the store.
     */
    public static boolean isThisRestaurantOk(@Nullable User user) {
        return user != null && !TextUtils.isEmpty(user.getName()) && user.getLocation() != null;
    }

    public static boolean isThisWorkAreaOk(@Nullable WorkArea workArea) {
        return workArea != null && !TextUtils.isEmpty(workArea.getArea());
    }

    /**
     * Branches are placed on maps and searched around, so a location is required.
     */
    public static boolean isThisBranchOk(@Nullable Branch branch) {
        return branch != null && branch.getLatLng() != null;
    }

    /**
     * The order fields that the lists compare and sort on must be there; the driver may still be
     * missing.
     */
    public static boolean isThisOrderOkButDriver(@Nullable Order order) {
        return order != null
                && !TextUtils.isEmpty(order.getStoreId())
                && !TextUtils.isEmpty(order.getLevel())
                && !TextUtils.isEmpty(order.getStatus());
    }

    public static boolean isThisTokenOk(@Nullable Token token) {
        return token != null && !TextUtils.isEmpty(token.getToken());
    }

    public static boolean isThisActiveIdOk(@Nullable ActiveId activeId) {
        return activeId != null && !TextUtils.isEmpty(activeId.getId());
    }

    /**
     * Shops are listed by their localized name, so the name must be present.
     */
    public static boolean isThisShopOk(@Nullable OfferatRestaurant shop) {
        return shop != null && shop.getName() != null;
    }

    public static boolean isThisItemOk(@Nullable ItemModel item) {
        return item != null && !TextUtils.isEmpty(item.getId());
    }

    public static boolean isYalaCustomerSet(@Nullable RestaurantYalaSystem yalaSystem) {
        return yalaSystem != null;
    }

    public static boolean isYalaBPendingOk(@Nullable YalaBPending pending) {
        return pending != null;
    }

    public static boolean isCompanyRatio(@Nullable CompanyRatio companyRatio) {
        return companyRatio != null && !TextUtils.isEmpty(companyRatio.getRatio());
    }

    /**
     * Both prices must read as numbers, because the delivery price is computed from them.
     */
    public static boolean isDrivingPrice(@Nullable DrivingPrice drivingPrice) {
        return drivingPrice != null
                && MoneyHP.strToNum(drivingPrice.getStandard()) != null
                && MoneyHP.strToNum(drivingPrice.getKilo()) != null;
    }

    public static boolean isCaptainUptime(@Nullable CaptainUptime captainUptime) {
        return captainUptime != null;
    }

    /**
     * The amount must read as a number.
     */
    public static boolean isCaptainAmount(@Nullable CaptainAmount captainAmount) {
        return captainAmount != null && MoneyHP.strToNum(captainAmount.getAmount()) != null;
    }

    public static boolean isCaptainLastOrder(@Nullable CaptainLastOrder captainLastOrder) {
        return captainLastOrder != null && captainLastOrder.getDate() != null;
    }

    /**
     * The server has replaced the timestamp placeholder with a time.
     */
    public static boolean isServerTime(@Nullable ServerTime serverTime) {
        return serverTime != null && serverTime.getDate() > 0;
    }

    public static boolean isProvince(@Nullable Province province) {
        return province != null && !TextUtils.isEmpty(province.getName());
    }

    /**
     * The radius is the search distance of the tracker, so it must be positive.
     */
    public static boolean isConfigTracking(@Nullable Tracking tracking) {
        return tracking != null && tracking.getRadius() > 0;
    }

    /**
     * Exactly one call per request, later on the main thread: true when at least one Offerat
     * restaurant has tdRestaurantId equal to uid, false when none has, null when the read failed.
     */
    public interface Listener_isTdRestaurantHasOfRestaurants {
        void onResult(Boolean exists);
    }

    public static void isTdRestaurantHasOfRestaurants(String uid, final Listener_isTdRestaurantHasOfRestaurants listener) {
        if (TextUtils.isEmpty(uid)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(false));
            return;
        }
        query(Cst.offerat_restaurants_COL)
                .whereEqualTo(OfferatRestaurant.tdRestaurantId_KEY, uid)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) listener.onResult(isQuery(task.getResult()));
                    else listener.onResult(null);
                });
    }

    // ============================================ DEVICE ========================================

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The usual emulator signs in the build properties.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Offers the Play services update dialog when the installed version is not supported.
     */
    public static void checkGoogleServices(Activity activity) {
        if (!GooglePlayServices.isGooglePlayServicesSupported(activity)) {
            GooglePlayServices.showUpdateGooglePlayServicesDialog(activity);
        }
    }

    /**
     * The installed versionName, or an empty string when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : initString();
        } catch (PackageManager.NameNotFoundException e) {
            return initString();
        }
    }

    public static Locale getCurrentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return configuration.getLocales().get(0);
        return configuration.locale;
    }

    /**
     * The Arabic text under an Arabic configuration, the English text otherwise; never null.
     */
    public static String getName(@Nullable Localizable localizable, Context context) {
        if (localizable == null) return initString();
        Locale locale = getCurrentLocale(context);
        String value = (locale != null && Cst.ARABIC_CODE.equals(locale.getLanguage()))
                ? localizable.getAr() : localizable.getEn();
        return value != null ? value : initString();
    }

    /**
     * Debug trace point.
     */
    public static void test() {
        Log.d(Cst.LOG, "test");
    }

    // ============================================ MESSAGES ======================================

    public static void toast(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * For callers on a worker thread: the toast is shown on the activity's UI thread.
     */
    public static void toastThread(final String message, final Activity activity) {
        activity.runOnUiThread(() -> toast(message, activity));
    }

    public static void toastSuccess(int resId, Context context) {
        toast(resId, context);
    }

    public static void toastError(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void cookieSuccess(int resId, Activity activity) {
        toast(resId, activity);
    }

    public static void cookieError(int resId, Activity activity) {
        toastError(resId, activity);
    }

    // ============================================ DIALOGS =======================================

    /**
     * One loading dialog app-wide, kept in Var.mAlertLoading.
     */
    public static void showLoading(Context context) {
        new ProgressDialog(context).show();
    }

    public static void dismissLoading() {
        if (Var.mAlertLoading != null) {
            try {
                Var.mAlertLoading.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(Cst.LOG, "dismissLoading: " + e.getMessage());
            }
            Var.mAlertLoading = null;
        }
    }

    /**
     * Replaces the alert kept in Var.mAlert with one built from builder, and shows it.
     */
    public static void showAlert(AlertDialog.Builder builder) {
        dismissAlert();
        Var.mAlert = builder.create();
        try {
            Var.mAlert.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(Cst.LOG, "showAlert: " + e.getMessage());
        }
    }

    public static void dismissAlert() {
        if (Var.mAlert != null) {
            try {
                Var.mAlert.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(Cst.LOG, "dismissAlert: " + e.getMessage());
            }
            Var.mAlert = null;
        }
    }

    public static void showEmpty(ProgressLinearLayout progress, int drawableRes, String title, String description) {
        progress.showEmpty(drawableRes, title, description);
    }

    /**
     * Full-screen list of a restaurant's meals (Menu/restaurantId/foods), of one category when
     * categoryId is given, otherwise all meals grouped under category headers. The switches of
     * the rows show or hide meals; with isRemovable they can be deleted too. A tapped meal closes
     * the dialog and goes to listener as a one-item list; with a null listener taps are ignored.
     */
    public static void dialogMeals(final String restaurantId, final String categoryId, String categoryTitle,
                                   String restaurantName, boolean isRemovable, final Activity activity,
                                   @Nullable final Food.FoodListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogFullScreen);
        builder.setCancelable(true);
        View rootView = LayoutInflater.from(activity).inflate(R.layout.sheet_meals, null);
        builder.setView(rootView);

        final ProgressRelativeLayout root = rootView.findViewById(R.id.sheetMeals_pRelative_meal);
        TextView txtTitle = rootView.findViewById(R.id.sheetMeals_txt_title);
        TextView txtCategory = rootView.findViewById(R.id.sheetMeals_txt_category);
        TextView txtBack = rootView.findViewById(R.id.sheetMeals_txt_back);
        RecyclerView recycler = rootView.findViewById(R.id.sheetMeals_recycler_meals);
        final EditText edtSearch = rootView.findViewById(R.id.sheetMeals_edt_search);

        txtTitle.setText(!TextUtils.isEmpty(restaurantName) ? restaurantName : activity.getString(R.string.the_foods));
        if (!TextUtils.isEmpty(categoryTitle)) {
            txtCategory.setVisibility(View.VISIBLE);
            txtCategory.setText(categoryTitle);
        } else {
            txtCategory.setVisibility(View.GONE);
        }

        recycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        final AlertDialog dialog = builder.create();
        txtBack.setOnClickListener(v -> dialog.dismiss());

        // The adapter reports a picked meal as a one-item list and a deleted meal as an empty one.
        final MealAdapter[] adapter = new MealAdapter[1];
        adapter[0] = new MealAdapter(false, isRemovable, activity, foods -> {
            if (foods.isEmpty()) {
                dismissLoading();
                loadMeals(restaurantId, categoryId, adapter[0], root, edtSearch, activity);
            } else if (listener != null) {
                dialog.dismiss();
                listener.onListener(foods);
            }
        });
        recycler.setAdapter(adapter[0]);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterMeals(adapter[0], s.toString(), activity);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();
        loadMeals(restaurantId, categoryId, adapter[0], root, edtSearch, activity);
    }

    private static void loadMeals(final String restaurantId, final String categoryId, final MealAdapter adapter,
                                  final ProgressRelativeLayout root, final EditText edtSearch, final Activity activity) {
        root.showLoading();
        Food.FoodListener onLoaded = foods -> {
            adapter.mMainList.clear();
            adapter.mMainList.addAll(arrangeMeals(restaurantId, foods, TextUtils.isEmpty(categoryId)));
            filterMeals(adapter, edtSearch.getText().toString(), activity);
            if (adapter.mMainList.isEmpty()) root.showEmpty(null, null, activity.getString(R.string.no_menu));
            else root.showContent();
        };
        if (TextUtils.isEmpty(categoryId)) Food.Database.getRestaurantFoods(restaurantId, onLoaded);
        else Food.Database.getCategoryFoods(restaurantId, categoryId, onLoaded);
    }

    /**
     * Meals in their sort order; with withHeaders, grouped by category, each group led by a
     * header row (id new_meals_category) that carries the category id.
     */
    private static List<Food> arrangeMeals(String restaurantId, List<Food> foods, boolean withHeaders) {
        List<Food> meals = new ArrayList<>();
        for (Food food : foods) {
            // Rows are drawn by their name, so meals without one cannot be listed.
            if (food != null && !TextUtils.isEmpty(food.getId()) && food.getName() != null) meals.add(food);
        }
        Collections.sort(meals, (a, b) -> Integer.compare(a.getSort(), b.getSort()));
        if (!withHeaders) return meals;

        Map<String, List<Food>> groups = new LinkedHashMap<>();
        for (Food meal : meals) {
            String key = meal.getCategoryId() != null ? meal.getCategoryId() : initString();
            List<Food> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(meal);
        }
        List<Food> list = new ArrayList<>();
        for (Map.Entry<String, List<Food>> entry : groups.entrySet()) {
            // Meals without a category are listed without a header.
            if (!TextUtils.isEmpty(entry.getKey())) {
                Food header = new Food();
                header.setId(Cst.new_meals_category_LABEL);
                header.setRestaurantId(restaurantId);
                header.setCategoryId(entry.getKey());
                list.add(header);
            }
            list.addAll(entry.getValue());
        }
        return list;
    }

    /**
     * Shows every row for an empty search, otherwise the meals whose localized name contains it.
     */
    private static void filterMeals(MealAdapter adapter, String input, Context context) {
        String search = input.trim().toLowerCase();
        adapter.mShowList.clear();
        if (search.isEmpty()) {
            adapter.mShowList.addAll(adapter.mMainList);
        } else {
            for (Food food : adapter.mMainList) {
                if (Cst.new_meals_category_LABEL.equals(food.getId())) continue;
                String name = food.getName().localized(context);
                if (name != null && name.toLowerCase().contains(search)) adapter.mShowList.add(food);
            }
        }
        adapter.notifyDataSetChanged();
    }

    // ============================================ SCREENS =======================================

    /**
     * Recreates the activity, so it loads again from the start.
     */
    public static void refreshAV(Activity activity) {
        activity.recreate();
    }

    /**
     * Tells the open order screens to reload (local broadcast refresh_orders).
     */
    public static void refreshShownOrders(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Cst.refresh_orders_LBL));
    }

    public static void launchTrackingAV(String orderId, Activity activity) {
        Intent intent = new Intent(activity, TrackingAV.class);
        intent.putExtra(Cst.ORDER_ID_LABEL, orderId);
        activity.startActivity(intent);
    }

    public static void launchChatAV(String orderId, String otherId, Activity activity) {
        Intent intent = new Intent(activity, ChatRoomAV.class);
        intent.putExtra(Cst.ORDER_ID_LABEL, orderId);
        intent.putExtra(Cst.other_id_LABEL, otherId);
        activity.startActivity(intent);
    }

    public static void launchSupplyAV(Activity activity, String restaurantId) {
        Intent intent = new Intent(activity, SupplyAV.class);
        intent.putExtra(Cst.restaurant_id_LABEL, restaurantId);
        activity.startActivity(intent);
    }

    public static void launchDisDeliveryPricesAV(Activity activity) {
        activity.startActivity(new Intent(activity, DisZonePriceAV.class));
    }

    public static void launchAdsActivity(Activity activity) {
        AvLauncher.launchAdsAV(activity);
    }

    /**
     * Picks one image; the result comes to the activity's onActivityResult under requestCode.
     */
    public static void launchSingleGalleryIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            toast(R.string.onFailure, activity);
        }
    }

    /**
     * Calls at once when CALL_PHONE is granted, otherwise opens the dialer with the number.
     */
    public static void call(String phone, Activity activity) {
        if (TextUtils.isEmpty(phone)) return;
        String action = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        activity.startActivity(new Intent(action, Uri.parse("tel:" + phone.trim())));
    }

    public static void copyText(String text, Context context) {
        if (TextUtils.isEmpty(text)) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        clipboard.setPrimaryClip(ClipData.newPlainText(Cst.COPY_LABEL, text));
        toast(R.string.copied_successfully, context);
    }

    // ============================================ MAPS ==========================================

    /**
     * Google Directions and other Maps web services.
     */
    public static APIs.ApiService getGoogleApi() {
        return RetrofitClient.getClient(Cst.baseUrl).create(APIs.ApiService.class);
    }

    /**
     * The address lines the Geocoder finds for the point, or the coordinates when it finds none;
     * an empty string for no point.
     */
    public static String getFullAddress(@Nullable LatLng latLng, Context context) {
        if (latLng == null) return initString();
        String coordinates = String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
        if (!Geocoder.isPresent()) return coordinates;
        try {
            List<Address> addresses = new Geocoder(context, getCurrentLocale(context))
                    .getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    String line = address.getAddressLine(i);
                    if (TextUtils.isEmpty(line)) continue;
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(line);
                }
                if (sb.length() > 0) return sb.toString();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(Cst.LOG, "getFullAddress: " + e.getMessage());
        }
        return coordinates;
    }

    @Nullable
    public static LatLng cmToLatLng(@Nullable CmLatLng cmLatLng) {
        if (cmLatLng == null) return null;
        return new LatLng(cmLatLng.getLat(), cmLatLng.getLng());
    }

    @Nullable
    public static CmLatLng latLngToCm(@Nullable LatLng latLng) {
        if (latLng == null) return null;
        return new CmLatLng(latLng.latitude, latLng.longitude);
    }

    @Nullable
    public static LatLng geoLocationToLatLng(@Nullable GeoLocation geoLocation) {
        if (geoLocation == null) return null;
        return new LatLng(geoLocation.latitude, geoLocation.longitude);
    }

    /**
     * Straight-line distance in metres.
     */
    public static double distanceBetween(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * A distance in kilometres with two decimals, e.g. 3.456 gives "3.46".
     */
    public static String distanceFormatter(double km) {
        return String.format(Locale.US, "%.2f", km);
    }

    /**
     * A distance in kilometres as shown to the user, e.g. "3.456" gives "3.46 KM".
     */
    public static String distanceUI(String km) {
        if (TextUtils.isEmpty(km)) return initString();
        Double value = MoneyHP.strToNum(km);
        return (value != null ? distanceFormatter(value) : km) + " " + Cst.KM;
    }

    // ============================================ TEXT ==========================================

    /**
     * The starting value of every text the app builds up.
     */
    public static String initString() {
        return "";
    }

    /**
     * Appends line on a new line, or returns it alone when text is empty.
     */
    public static String addStringWithNewLine(String text, String line) {
        if (TextUtils.isEmpty(text)) return line;
        return text + "\n" + line;
    }

    /**
     * Arabic-Indic and Persian digits and the Arabic separators become their ASCII forms.
     */
    public static String arabicToEnglishNumber(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') sb.append((char) ('0' + (c - '\u0660')));
            else if (c >= '\u06F0' && c <= '\u06F9') sb.append((char) ('0' + (c - '\u06F0')));
            else if (c == '\u066B') sb.append('.');
            else if (c == '\u066C') sb.append(',');
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A price as stored and shown, with two decimals, e.g. "12,5" gives "12.50"; text that is not
     * a number is returned as it is.
     */
    public static String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) return initString();
        String formatted = MoneyHP.strToStr(arabicToEnglishNumber(price.trim()));
        return formatted != null ? formatted : price;
    }

    /**
     * Cod.ERROR_EMPTY_COD, ERROR_LESS_COD or ERROR_MORE_COD for trimmed text that is empty,
     * shorter than min or longer than max, Cod.SUCCESS_COD otherwise.
     */
    public static int checkEdt(EditText edt, int min, int max) {
        switch (EdtHelper.checkEdt(edt, min, max)) {
            case EdtHelper.ERROR_CODE_EMPTY:
                return Cod.ERROR_EMPTY_COD;
            case EdtHelper.ERROR_CODE_LESS:
                return Cod.ERROR_LESS_COD;
            case EdtHelper.ERROR_CODE_MORE:
                return Cod.ERROR_MORE_COD;
            default:
                return Cod.SUCCESS_COD;
        }
    }

    public static String extractEdt(EditText edt) {
        return EdtHelper.extractEdt(edt);
    }

    // ============================================ VIEWS =========================================

    public static void setEditTextMaxLength(TextView edt, int maxLength) {
        edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Tints every compound drawable of the view with the colour resource.
     */
    public static void setTextViewDrawableColor(TextView textView, int colorRes) {
        int color = ContextCompat.getColor(textView.getContext(), colorRes);
        for (Drawable drawable : textView.getCompoundDrawables()) tint(drawable, color);
        for (Drawable drawable : textView.getCompoundDrawablesRelative()) tint(drawable, color);
    }

    private static void tint(@Nullable Drawable drawable, int color) {
        if (drawable == null) return;
        drawable.mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Restyles a text button: background (kept when null), text colour and text.
     */
    public static void adjustButtonView(TextView view, @Nullable Integer backgroundRes, int textColorRes, String text, Context context) {
        if (backgroundRes != null) view.setBackgroundResource(backgroundRes);
        view.setTextColor(ContextCompat.getColor(context, textColorRes));
        view.setText(text);
    }

    public static void hideStatusBar(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Call before setContentView.
     */
    public static void setFullScreen(Activity activity) {
        hideStatusBar(activity.getWindow());
    }
}
