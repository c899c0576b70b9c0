/*
 * Runs the signed-in home screen: it keeps the screen on, reads the "yala" and "offeratOrderID"
 * extras, and sends signed-out users to login. Otherwise it registers a result launcher and checks
 * connectivity before refreshing the user. After that it chains three asynchronous loads: the
 * RestaurantYalaSystem document from Firestore, the user's branches, then the work areas. Each
 * load fills a shared field and starts the next only on success, so any failure leaves an
 * empty-state message and nothing is built. Once all three succeed, config creates the section
 * helpers, wires the bottom navigation and opens the YALA tab. Seven local broadcast receivers and
 * driver tracking are started in onResume and torn down in onPause, and every receiver just calls
 * refreshCurrentScreen.
 */
package com.braretor.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;
import com.braretor.store.R;
import com.braretor.store.adapter.WorkAreaAdapter;
import com.braretor.store.debug.DEBUG;
import com.braretor.store.dialog.DialogHang;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.RestaurantYalaSystem;
import com.braretor.store.fbmodel.WorkArea;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.DoListener;
import com.braretor.store.iface.IFaceSuccess;
import com.braretor.store.iface.OnAreaSelected;
import com.braretor.store.iface.ShowSheetYalaListener;
import com.braretor.store.iface.YalaItemClickListener;
import com.braretor.store.ntf.FcmHP;
import com.braretor.store.sheet.YalaHome;
import com.braretor.store.utils.AccountHome;
import com.braretor.store.utils.AppManager;
import com.braretor.store.utils.AppVersionHelper;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.DialogConfirm;
import com.braretor.store.utils.DriversTrackerHP;
import com.braretor.store.utils.OfferatHome;
import com.braretor.store.utils.SignOut;
import com.braretor.store.utils.TopDeliveryHome;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnAreaSelected so that a work-area list can report the chosen area id back through
 * onSelected.
 */
public class HomeAV extends AppCompatActivity implements OnAreaSelected {
    private static final String TAG = "HomeAVTAG";

    /**
     * Bottom-navigation tabs, looked up in configBottomNav; they stay null until config has
     * finished all three loads.
     */
    private TextView mNavTopDelivery, mNavOfferat, mNavAccount, mNavYala, mNavAppManager;
    private SwipeRefreshLayout mSwipe;
    private View mViwSeparator;
    // yala
    private RestaurantYalaSystem mYalaSystem;
    /**
     * Branches in favourite-first order, rebuilt from scratch by each getMyBranches call and
     * handed to YalaHome.
     */
    private List<Branch> mListBranch;
    /**
     * Work areas read by getAreas; config turns them into an id-to-name map for YalaHome.
     */
    private List<WorkArea> mListArea;
    /**
     * Built only after all three loads succeed, so every use outside config checks it for null
     * first.
     */
    private YalaHome mYalaHome;
    private DialogHang mDialogHang;
    /**
     * Set to true as the last synchronous step of config's success path; onResume reads it so it
     * refreshes only once the helpers exist.
     */
    private boolean mIsCreated;

    private TopDeliveryHome mTDHome;
    private OfferatHome mOfferatHome;
    private AccountHome mAccountHome;
    private ProgressRelativeLayout mRootMain;
    private AppManager mAppManager;
    private DriversTrackerHP mDriversTrackerHP;
    // navBar states
    enum NavItems {
        TOP_DELIVERY, OFFERAT, ACCOUNT, YALA, APP_MANAGER
    }

    /**
     * Counts resumes; the first one follows onCreate, which already refreshes the user in
     * checkConnection.
     */
    private int onResume_counter = 0;
    private boolean isAddBranch = false;
    /**
     * Holds the last id passed to onSelected; it starts as an empty string.
     */
    private String mSelectedAreaId = "";

    /**
     * Filled by checkYalaType, which stores "all" when the extra is missing or empty.
     */
    private String mVehicle = "";
    /**
     * Stays empty unless the launching intent carries a non-empty "offeratOrderID" extra.
     */
    private String mTaskId = "" ;

    /**
     * YalaCustomer Launchers
     */
    private ActivityResultLauncher<Intent> mCustomerAddressLauncher;

    /**
     * Reads the intent extras before the sign-in check, so they are stored even when the user is
     * sent to login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.av_home);
        Mtd.hideStatusBar(getWindow());

        // Stores the vehicle filter from the launching intent into mVehicle.
        checkYalaType();

        // Copies any task id from the launching intent into mTaskId.
        checkTask();

        // Signed-out users go to login, and the return skips registerLaunchers and
        // checkConnection, so none of the loads run.
        if (!Auth.isSignedIn()) {
            AvLauncher.launchLoginAV(this);
            return;
        }



        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it runs here in onCreate and not later in config.
        registerLaunchers();
        // Starts the loading chain; every later UI step depends on what this call sets off.
        checkConnection();
    }

    /**
     * An absent or empty "yala" extra gives "all"; any non-empty value is kept exactly as passed.
     */
    private void checkYalaType() {
        String type = getIntent().getStringExtra("yala") ;
        mVehicle = TextUtils.isEmpty(type) ? "all" : type ;
    }
    /**
     * An empty or absent id leaves mTaskId at its initial empty string.
     */
    private void checkTask () {
        String id = getIntent().getStringExtra("offeratOrderID");
        if (!TextUtils.isEmpty(id)) {
            mTaskId = id ;
        }
    }

    /**
     * Nests the three loaders so each one starts only from the previous one's onSuccess. Because
     * each failure branch shows an empty state and never calls its listener, a missing Yala
     * system, no branches or no areas stops the chain before any helper or navigation view exists.
     */
    private void config() {
        getMyYalaSystems(new IFaceSuccess() {
            @Override
            public void onSuccess() {
                getMyBranches(new IFaceSuccess() {
                    @Override
                    public void onSuccess() {

                        getAreas(new IFaceSuccess() {
                            @Override
                            public void onSuccess() {

                                // Area ids come from snapshot keys of one node, so each area gets
                                // exactly one entry; the value is the area name shown to the user.
                                Map<String , String> map = new HashMap<>();
                                for (WorkArea wa : mListArea) {
                                    map.put(wa.getId(), wa.getArea());
                                }

                                // YalaHome receives the launcher registered in onCreate, so
                                // customer-address results return through registerLaunchers. A
                                // click on one of its items refreshes both lists and switches to
                                // the TOP_DELIVERY tab.
                                mYalaHome = new YalaHome(mYalaSystem, mCustomerAddressLauncher,
                                        mListBranch, map, new ShowSheetYalaListener() {
                                    @Override
                                    public void onShow() {
                                    }
                                }, new YalaItemClickListener() {
                                    @Override
                                    public void onItemClick() {
                                        refreshCurrentScreen();
                                        onNavItemClicked(NavItems.TOP_DELIVERY);
                                    }
                                }, HomeAV.this);

                                // Whenever YalaHome reports a change in current orders, the
                                // shipping lists are refreshed.
                                mYalaHome.listenCurrentOrders(new DoListener() {
                                    @Override
                                    public void onListener() {
                                        refreshCurrentScreen();
                                    }
                                });

                                // performClick fires the view's own click listener, putting each
                                // helper into its shipping tab before the screen is first shown.
                                mOfferatHome = new OfferatHome(HomeAV.this);
                                mOfferatHome.mTxtShipping.performClick();
                                mAppManager = new AppManager(HomeAV.this);
                                mTDHome = new TopDeliveryHome(HomeAV.this);
                                mTDHome.mTxtShipping.performClick();
                                mAccountHome = new AccountHome(HomeAV.this);
                                // initUI must run before listenUI, which sets a listener on the
                                // mSwipe view that initUI looks up.
                                initUI();
                                // Must run before any onNavItemClicked call, because that method
                                // writes to the navigation views found here.
                                configBottomNav();
                                listenUI();
                                refreshCurrentScreen();
                                // Called here as well as in onResume; trackDrivers stops any
                                // earlier tracking first, so the two calls do not stack.
                                trackDrivers();
                                // From now on onResume refreshes the lists, because mTDHome and
                                // mOfferatHome exist.
                                mIsCreated = true;

                                // Observe TDRestaurant if has restaurants
                                Mtd.isTdRestaurantHasOfRestaurants(Auth.uID(), new Mtd.Listener_isTdRestaurantHasOfRestaurants() {
                                    @Override
                                    public void onResult(Boolean exists) {
                                        // A null result is treated as a failed lookup: the screen
                                        // shows the failure message and stays on it. True or false
                                        // only decides whether the Offerat tab is shown.
                                        if (exists == null) {
                                            mRootMain.showEmpty(null, getString(R.string.onFailure), null);
                                            return;
                                        }

                                        mNavOfferat.setVisibility(exists ? View.VISIBLE : View.GONE);

                                        // The loading state is replaced by content only here,
                                        // after the tab is chosen, so the user never sees an
                                        // unselected bar.
                                        onNavItemClicked(NavItems.YALA);
                                        mRootMain.showContent();
                                    }
                                });
                            }
                        });

                    }
                });

            }
        });
    }

    /**
     * Resets mListArea, then reads the work-area node once. Children are skipped when they fail
     * Mtd.isThisDsOk or Mtd.isThisWorkAreaOk or have an empty key. For example, three children
     * with one failing the area check give two areas and call onSuccess.
     */
    private void getAreas(final IFaceSuccess listener) {
        mListArea = new ArrayList<>();

        Firebase.work_area_REF
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (Mtd.isThisDsOk(snapshot)) {
                            for (DataSnapshot ds: snapshot.getChildren()) {
                                if (Mtd.isThisDsOk(ds)) {

                                    final WorkArea workArea = ds.getValue(WorkArea.class);
                                    final String areaId = ds.getKey();

                                    if (Mtd.isThisWorkAreaOk(workArea) && !TextUtils.isEmpty(areaId)) {
                                        // The snapshot key is copied into the model as its id,
                                        // because config builds its map from getId.
                                        workArea.setId(areaId);
                                        mListArea.add(workArea);
                                    }
                                }
                            }

                            // With no usable areas the chain ends here; the listener is not
                            // called, and the empty-state message replaces the loading view.
                            if (mListArea.size() > 0) {
                                listener.onSuccess();
                            }
                            else {
                                mRootMain.showEmpty(null, getString(R.string.no_work_areas_yet), null);
                            }
                        }
                        else {
                            mRootMain.showEmpty(null, getString(R.string.no_work_areas_yet), null);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A cancelled read shows the generic failure message, and the chain stops
                        // just as it does when there is no data.
                        mRootMain.showEmpty(null, getString(R.string.onFailure), null);
                    }
                });
    }



    /**
     * Forwards every result from the launched activity to mYalaHome.mYalaBHP. A result that
     * arrives before YalaHome or its mYalaBHP exists is dropped.
     */
    private void registerLaunchers () {
        mCustomerAddressLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {

                if (mYalaHome != null && mYalaHome.mYalaBHP != null) {
                    mYalaHome.mYalaBHP.takeCustomerAddress(result);
                }
            }
        });
    }

    /**
     * Refreshes both the top-delivery and Offerat lists whichever tab is visible. The null checks
     * matter because onResume registers the receivers, and a broadcast can arrive before config
     * has built these helpers.
     */
    public void refreshCurrentScreen () {
       if (mTDHome != null) {
           mTDHome.refresh();
       }

       if (mOfferatHome != null) {
           mOfferatHome.refresh();
       }
    }

    /**
     * Shows the loading state, then either offers a retry when offline or refreshes the user.
     * Retry calls this same method again, so it loops until a connection exists.
     */
    private void checkConnection () {
        mRootMain = findViewById(R.id.avHome_main_pRelv_root);
        mRootMain.showLoading();

        if (!Mtd.isConnected(this)) {
            mRootMain.showError(R.drawable.wifi_gray_250, getString(R.string.no_connection_to_internet), getString(R.string.check_your_internet_connection), getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
           return;
        }

        Auth.updateUser(new Auth.Listener_updateUser() {
            @Override
            public void onResult(boolean done) {
                // finishAffinity closes this activity and any below it in the task, and the toast
                // then explains the failure.
                if (!done) {
                    finishAffinity();
                    Mtd.toast(R.string.onFailure, HomeAV.this);
                    return;
                }

                // Logs the refreshed user as JSON through DEBUG.log.
                DEBUG.log("CurrentUser" , new Gson().toJson(Auth.getCurrentUser()));
                // The token update and topic subscriptions run before config, so they do not wait
                // on the Firestore or database loads.
                FcmHP.Database.updateMyToken();
                FcmHP.TopicsHP.subscribeMyTopics();
                config();
                // DialogHang.run is called right after config starts, so it does not wait for the
                // nested loads to finish.
                DialogHang.run(HomeAV.this, null);
            }
        });


    }

    /**
     * Looks up the five tabs and the separator, then points each tab at onNavItemClicked with its
     * own NavItems value.
     */
    private void configBottomNav () {
        mNavTopDelivery = findViewById(R.id.avHome_txt_nav_topDelivery);
        mNavOfferat = findViewById(R.id.avHome_txt_nav_offerat);
        mNavAppManager = findViewById(R.id.avHome_txt_nav_appManager);
        mNavAccount = findViewById(R.id.avHome_txt_nav_account);
        mNavYala = findViewById(R.id.avHome_txt_nav_yala);
        mViwSeparator = findViewById(R.id.avHome_view_nav_separator);

        mNavYala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavItemClicked(NavItems.YALA);
            }
        });

        mNavTopDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavItemClicked(NavItems.TOP_DELIVERY);
            }
        });

        mNavOfferat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavItemClicked(NavItems.OFFERAT);
            }
        });

        mNavAppManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavItemClicked(NavItems.APP_MANAGER);
            }
        });

        mNavAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavItemClicked(NavItems.ACCOUNT);
            }
        });
    }

    /**
     * Every tab starts with the unselected look: black_2 text, medium font and white background.
     * The switch then changes only the chosen tab and the separator, and sets all five section
     * visibilities. The default return is needed so that colorSeparator and every visibility are
     * definitely assigned before use.
     */
    private void onNavItemClicked (NavItems what) {

        int yalaTextColor = R.color.black_2;
        int topDeliveryTextColor = R.color.black_2;
        int offeratTextColor = R.color.black_2;
        int appManagerTextColor = R.color.black_2;
        int accountTextColor = R.color.black_2;

        int yalaFont = R.font.font_medium;
        int topDeliveryFont = R.font.font_medium;
        int offeratFont = R.font.font_medium;
        int appManagerFont = R.font.font_medium;
        int accountFont = R.font.font_medium;

        int yalaBackground = R.color.white;
        int topDeliveryBackground = R.color.white;
        int offeratBackground = R.color.white;
        int appManagerBackground = R.color.white;
        int accountBackground = R.color.white;

        int colorSeparator;

        int yalaVisibility ;
        int topDeliveryVisibility;
        int offeratVisibility;
        int appManagerVisibility;
        int accountVisibility ;

        switch (what) {
            case YALA: {
                yalaVisibility = View.VISIBLE;
                topDeliveryVisibility = View.GONE;
                offeratVisibility = View.GONE;
                appManagerVisibility = View.GONE;
                accountVisibility = View.GONE;

                yalaTextColor = R.color.white;
                yalaFont = R.font.font_extrabold;
                yalaBackground = R.color.colorPrimary;
                colorSeparator = R.color.colorPrimary;
            }break;

            case TOP_DELIVERY: {

                topDeliveryVisibility = View.VISIBLE;
                yalaVisibility = View.GONE;
                offeratVisibility = View.GONE;
                appManagerVisibility = View.GONE;
                accountVisibility = View.GONE;

                topDeliveryTextColor = R.color.white;
                topDeliveryFont = R.font.font_extrabold;
                topDeliveryBackground = R.color.colorPrimary;
                colorSeparator = R.color.colorPrimary;
            }break;

            // The Offerat tab alone uses its own accent and primary colours instead of white on
            // colorPrimary.
            case OFFERAT: {

                offeratVisibility = View.VISIBLE;
                yalaVisibility = View.GONE;
                topDeliveryVisibility = View.GONE;
                appManagerVisibility = View.GONE;
                accountVisibility = View.GONE;

                offeratTextColor = R.color.offeratAccent;
                offeratFont = R.font.font_extrabold;
                offeratBackground = R.color.offeratPrimary;
                colorSeparator = R.color.offeratPrimary;
            }break;

            case APP_MANAGER: {
                appManagerVisibility = View.VISIBLE;
                yalaVisibility = View.GONE;
                topDeliveryVisibility = View.GONE;
                offeratVisibility = View.GONE;
                accountVisibility = View.GONE;

                appManagerTextColor = R.color.white;
                appManagerFont = R.font.font_extrabold;
                appManagerBackground = R.color.red;
                colorSeparator = R.color.red;
            }break;

            case ACCOUNT: {
                accountVisibility = View.VISIBLE;
                yalaVisibility = View.GONE;
                topDeliveryVisibility = View.GONE;
                offeratVisibility = View.GONE;
                appManagerVisibility = View.GONE;

                accountTextColor = R.color.white;
                accountFont = R.font.font_extrabold;
                accountBackground = R.color.black;
                colorSeparator = R.color.black;
            }break;

            default: return;
        }

        mNavYala.setTextColor(ContextCompat.getColor(this, yalaTextColor));
        mNavYala.setTypeface(ResourcesCompat.getFont(this, yalaFont));
        // Passes the same colour resource as the tab's text to Mtd.setTextViewDrawableColor, so
        // both change together on selection.
        Mtd.setTextViewDrawableColor(mNavYala, yalaTextColor);
        mNavYala.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), yalaBackground));

        mNavTopDelivery.setTextColor(ContextCompat.getColor(this, topDeliveryTextColor));
        mNavTopDelivery.setTypeface(ResourcesCompat.getFont(this, topDeliveryFont));
        Mtd.setTextViewDrawableColor(mNavTopDelivery, topDeliveryTextColor);
        mNavTopDelivery.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), topDeliveryBackground));

        mNavOfferat.setTextColor(ContextCompat.getColor(this, offeratTextColor));
        mNavOfferat.setTypeface(ResourcesCompat.getFont(this, offeratFont));
        Mtd.setTextViewDrawableColor(mNavOfferat, offeratTextColor);
        mNavOfferat.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), offeratBackground));

        mNavAppManager.setTextColor(ContextCompat.getColor(this, appManagerTextColor));
        mNavAppManager.setTypeface(ResourcesCompat.getFont(this, appManagerFont));
        Mtd.setTextViewDrawableColor(mNavAppManager, appManagerTextColor);
        mNavAppManager.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), appManagerBackground));

        mNavAccount.setTextColor(ContextCompat.getColor(this, accountTextColor));
        mNavAccount.setTypeface(ResourcesCompat.getFont(this, accountFont));
        Mtd.setTextViewDrawableColor(mNavAccount, accountTextColor);
        mNavAccount.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), accountBackground));

        // The separator takes the selected tab's background colour, for example colorPrimary for
        // YALA and red for APP_MANAGER.
        mViwSeparator.setBackgroundColor(ContextCompat.getColor(this, colorSeparator));

        // Dereferences all five helpers without a null check, so this method is safe only after
        // config has built them. The tab listeners that call it are set only after that point.
        mYalaHome.mRoot.setVisibility(yalaVisibility);
        mTDHome.mRoot.setVisibility(topDeliveryVisibility);
        mOfferatHome.mRoot.setVisibility(offeratVisibility);
        mAppManager.mRoot.setVisibility(appManagerVisibility);
        mAccountHome.mRoot.setVisibility(accountVisibility);
    }

    /**
     * Applies the same filtering as getAreas, but collects into a local list, reverses it and
     * binds it to a new WorkAreaAdapter. For example, areas read as a, b, c are shown as c, b, a.
     */
    private void loadAreas(final RecyclerView recycler, final ProgressRelativeLayout progress) {
        Firebase.work_area_REF
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (Mtd.isThisDsOk(snapshot)) {
                            final List<WorkArea> list = new ArrayList<>();
                            for (DataSnapshot ds: snapshot.getChildren()) {
                                if (Mtd.isThisDsOk(ds)) {

                                    final WorkArea workArea = ds.getValue(WorkArea.class);
                                    final String areaId = ds.getKey();

                                    if (Mtd.isThisWorkAreaOk(workArea) && !TextUtils.isEmpty(areaId)) {
                                        workArea.setId(areaId);
                                        list.add(workArea);
                                    }
                                }
                            }

                            // With no valid areas the user sees a toast and the recycler keeps
                            // whatever adapter it had.
                            if (list.size() <= 0) {
                                Mtd.toast(R.string.no_work_areas_yet, HomeAV.this);
                                return;
                            }
                            Collections.reverse(list);

                            // HomeAV.this goes in as the last argument; this class implements
                            // OnAreaSelected, whose onSelected stores the picked id.
                            WorkAreaAdapter a = new WorkAreaAdapter(list, recycler, progress, HomeAV.this);
                            recycler.setAdapter(a);
                            a.notifyDataSetChanged();
                        }
                        else {
                           Mtd.toast(R.string.no_work_areas_yet, HomeAV.this);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // Writes a short debug log line before showing the user a toast.
                        Log.d(TAG , "d-b") ;
                        Mtd.toast(R.string.error_while_handling_data, HomeAV.this);
                    }
                });
    }

    /**
     * Only the swipe layout is looked up here; the other views are looked up by configBottomNav
     * and checkConnection.
     */
    private void initUI() {
        mSwipe = findViewById(R.id.avHome_swipe);
    }

    /**
     * On confirm it dismisses the alert, stops mYalaBHP if YalaHome built one, and then closes the
     * task with finishAffinity. On cancel it only dismisses the alert.
     */
    private void dialogExitApp() {
        DialogConfirm.newInstance(getString(R.string.do_you_want_exit_app), null, getString(R.string.exit), getString(R.string.no_wanna_stay), this).show(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mtd.dismissAlert();
                if (mYalaHome != null) {
                    if (mYalaHome.mYalaBHP != null) {
                        mYalaHome.mYalaBHP.stopYalaB();
                    }
                }

                finishAffinity();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mtd.dismissAlert();
            }
        });
    }

    /**
     * A cancellable alert with an icon, the Yala title and an info message, closed by its single
     * button.
     */
    private void showInfoDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(true);
        b.setIcon(R.drawable.call_centre_color_512px);
        b.setTitle(getString(R.string.yala));
        b.setMessage(R.string.yala_activity_info);
        b.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.show();
    }

    /**
     * Handles results sent through the request-code path rather than the registered launcher. When
     * offline it shows a toast and ignores the result. Only Cst.CAR_REQUEST_CODE with RESULT_OK
     * and non-null data reaches the Places parsing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!Mtd.isConnected(this)) {
            Mtd.toast(R.string.check_your_internet_connection, this);
            return;
        }

        if (requestCode == Cst.CAR_REQUEST_CODE && resultCode == RESULT_OK) {

            if (data == null) {
                return;
            }

            // Autocomplete.getPlaceFromIntent reads the place that the Places autocomplete screen
            // put into the result intent.
            Place place = Autocomplete.getPlaceFromIntent(data);
            if (place != null) {
                place.getLatLng();
            }
        }
    }

    private void listenUI () {
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh hands the whole activity to Mtd.refreshAV instead of refreshing
                // individual lists.
                Mtd.refreshAV(HomeAV.this);
            }
        });
    }

    /**
     * Reads Branch/<uid> once, skipping null branches and branches without a location. It stores
     * each key as the branch id, then appends favourites first and the rest after, keeping the
     * read order inside each group. For example, [A, B*, C, D*] with * marking favourites becomes
     * [B, D, A, C].
     */
    private void getMyBranches(final IFaceSuccess listener) {

        // Cleared at the start so that a repeated load cannot append duplicates of earlier
        // branches.
        mListBranch = new ArrayList<>();

        Mtd.db().child("Branch").child(Auth.uID())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (Mtd.isThisDsOk(snapshot)) {
                                final List<Branch> list = new ArrayList<>();

                                for (DataSnapshot ds: snapshot.getChildren()) {
                                    if (Mtd.isThisDsOk(ds)) {

                                        final Branch branch = ds.getValue(Branch.class);
                                        // skip branches without a location
                                        if (branch == null || branch.getLatLng() == null) {
                                            continue;
                                        }

                                        branch.setId(ds.getKey());
                                        list.add(branch);
                                    }
                                }

                                if (!list.isEmpty()) {
                                    // favourite branches first
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).isFav()) {
                                            mListBranch.add(list.get(i));
                                        }
                                    }

                                    for (int i = 0; i < list.size(); i++) {
                                        if (!list.get(i).isFav()) {
                                            mListBranch.add(list.get(i));
                                        }
                                    }

                                    // Reached only with at least one located branch; otherwise the
                                    // chain stops on the no-branches message.
                                    listener.onSuccess();
                                }
                                else {
                                    mRootMain.showEmpty(null, getString(R.string.no_branches_found), null);
                                }
                        }
                        else {
                            mRootMain.showEmpty(null, getString(R.string.no_branches_found), null);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        mRootMain.showEmpty(null, getString(R.string.onFailure), null);
                    }
                });
    }

    /**
     * Loads the Firestore document RestaurantYalaSystem/<uid>. It continues only when Mtd.isDoc
     * accepts the snapshot and Mtd.isYalaCustomerSet accepts its converted object. The object is
     * converted once for the check and again for the stored field.
     */
    private void getMyYalaSystems(final IFaceSuccess listener) {
        // Cleared first, so a failed load leaves no system from an earlier run.
        mYalaSystem = null;

        Mtd.fs().collection("RestaurantYalaSystem")
                .document(Auth.uID())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot d) {
                        if (Mtd.isDoc(d)) {
                            if (Mtd.isYalaCustomerSet(d.toObject(RestaurantYalaSystem.class))) {
                                mYalaSystem = d.toObject(RestaurantYalaSystem.class);
                                listener.onSuccess();
                            }
                            else {
                                mRootMain.showEmpty(null, getString(R.string.no_yala_system_for_you), null);
                            }
                        }
                        else {
                            mRootMain.showEmpty(null, getString(R.string.no_yala_system_for_you), null);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mRootMain.showEmpty(null, getString(R.string.onFailure), null);
                    }
                });
    }

    /**
     * Shows a cancellable message with a single back button that only dismisses it; it is shown
     * through Mtd.showAlert rather than directly.
     */
    private void showEndAddNewBranchStatusDialog () {
        AlertDialog.Builder b = new AlertDialog.Builder(HomeAV.this);
        b.setMessage(R.string.end_add_new_branch_status);
        b.setCancelable(true);
        b.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Mtd.showAlert(b);
    }

    /**
     * Only clears the add-branch flag; no views are touched.
     */
    private void returnDefaultUI() {

        isAddBranch = false;
    }

    /**
     * Unregisters each receiver that observableOrderState registered and nulls its field, so
     * refreshes come only while the activity is in the foreground. The null checks cover a pause
     * with no earlier resume registration. Driver tracking is stopped as well.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mCompletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCompletedReceiver);
        }

        mCompletedReceiver = null ;

        if (mPickedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPickedReceiver);
        }

        mPickedReceiver = null ;

        if (mConvertReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConvertReceiver);
        }

        mConvertReceiver = null ;

        if (mCancelReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelReceiver);
        }

        mCancelReceiver = null ;

        if (mNewTaskReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mNewTaskReceiver);
        }

        mNewTaskReceiver = null ;

        if (mOfferatCanceledReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mOfferatCanceledReceiver);
        }

        mOfferatCanceledReceiver = null ;

        if (mRefreshOrdersBR != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshOrdersBR);
        }
        mRefreshOrdersBR = null ;

        unTrackDrivers();
    }

    /**
     * Stops tracking only if a tracker exists; the tracker object is kept so that trackDrivers can
     * reuse it.
     */
    private void unTrackDrivers () {
        if (mDriversTrackerHP != null) {
            mDriversTrackerHP.unTrack();
        }
    }

    /**
     * Each resume may refresh the user and checks sign-in, the app version, forced sign-out and
     * Google services. It then refreshes the lists once built, registers the order receivers and
     * restarts driver tracking.
     */
    @Override
    protected void onResume() {
        super.onResume();

        onResume_counter += 1;

        // For example, the counter is 1 on the first resume and the update is skipped; from 2
        // onward the user is refreshed and DialogHang runs on success.
        if (onResume_counter >= 2) {
            Auth.updateUser(new Auth.Listener_updateUser() {
                @Override
                public void onResult(boolean done) {
                    if (!done) {
                        return;
                    }

                    DialogHang.run(HomeAV.this, null);
                }
            });
        }

        if (!Auth.isSignedIn()) {
            AvLauncher.launchLoginAV(this);
            return;
        }

        AppVersionHelper.checkVersion(this);

        new SignOut(this, false).query();

        Mtd.checkGoogleServices(this);

        // Before config finishes the helpers are null, and config itself calls
        // refreshCurrentScreen at the end.
        if (mIsCreated) {
            refreshCurrentScreen();
        }

        // Creates fresh receivers on every resume; onPause removed the previous ones, so there is
        // never a double registration.
        observableOrderState();

        trackDrivers();
    }




    /**
     * Stops any current tracking, creates the tracker only once, and then starts tracking unless
     * Mtd.isEmulator reports an emulator. Calling it twice in a row therefore leaves one active
     * track.
     */
    private void trackDrivers () {
        unTrackDrivers();

        if (mDriversTrackerHP == null) {
            mDriversTrackerHP = new DriversTrackerHP(this);
        }

        if (!Mtd.isEmulator()) {
            mDriversTrackerHP.track();
        }
    }




    /**
     * Records the area picked in the work-area list; nothing else reacts at once.
     */
    @Override
    public void onSelected(String id) {
        this.mSelectedAreaId = id;

    }

    /**
     * The back button always asks for confirmation instead of closing, and the exit path also
     * stops mYalaBHP.
     */
    @Override
    public void onBackPressed() {
        dialogExitApp();
    }

    /**
     * Lets YalaHome tear down what it started, but only if config got far enough to build it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mYalaHome != null) {
            mYalaHome.destroyYalas();
        }

    }

    /**
     * Captures & Observe order state changes
     */

    public class PickedBroadcastReceiver extends BroadcastReceiver {
        /**
         * An inner class, so onReceive can reach the activity's refreshCurrentScreen; it is
         * registered for "shipment_picked".
         */
        @Override
        public void onReceive(Context c, Intent i) {
            refreshCurrentScreen();
        }
    }

    /**
     * Set in observableOrderState on each resume and set to null in onPause after it is
     * unregistered.
     */
    private PickedBroadcastReceiver mPickedReceiver;

    public class CompletedBroadcastReceiver extends BroadcastReceiver {
        /**
         * Registered for the "completed" action; it only refreshes the lists.
         */
        @Override
        public void onReceive(Context c, Intent i) {
            refreshCurrentScreen();
        }
    }

    private CompletedBroadcastReceiver mCompletedReceiver;

    public class ConvertBroadcastReceiver extends BroadcastReceiver {
        /**
         * Registered for the "convert_order" action; it only refreshes the lists.
         */
        @Override
        public void onReceive(Context c, Intent i) {
            refreshCurrentScreen();
        }
    }

    private ConvertBroadcastReceiver mConvertReceiver;

    public class CancelBroadcastReceiver extends BroadcastReceiver {
        /**
         * Registered for the "canceled" action; it only refreshes the lists.
         */
        @Override
        public void onReceive(Context c, Intent i) {
            refreshCurrentScreen();
        }
    }

    private CancelBroadcastReceiver mCancelReceiver;

    public class NewTaskBroadcastReceiver extends BroadcastReceiver {
        /**
         * Registered for the "newOfferatOrder" action; it only refreshes the lists.
         */
        @Override
        public void onReceive(Context c, Intent i) {
            refreshCurrentScreen();
        }
    }

    private NewTaskBroadcastReceiver mNewTaskReceiver;

    public class OfferatCanceledBroadcastReceiver extends BroadcastReceiver {
        /**
         * Registered for the "offerat_canceled" action; it only refreshes the lists.
         */
        @Override
        public void onReceive(Context c, Intent i) {
            refreshCurrentScreen();
        }
    }

    private OfferatCanceledBroadcastReceiver mOfferatCanceledReceiver ;


    public class RefreshOrdersBR extends BroadcastReceiver {
        /**
         * Registered for the "refresh_orders" action; it only refreshes the lists.
         */
        @Override
        public void onReceive(Context c, Intent i) {
            refreshCurrentScreen();
        }
    }

    private RefreshOrdersBR mRefreshOrdersBR ;


    /**
     * Registers seven receivers with LocalBroadcastManager, one action string each, so only
     * broadcasts sent inside this app's process reach them. Each one calls refreshCurrentScreen,
     * and onPause must unregister every receiver it creates.
     */
    private void observableOrderState() {
        // shipment_picked
        mPickedReceiver = new PickedBroadcastReceiver();
        // The action strings have to match exactly the ones the senders use, or these refreshes
        // never fire.
        IntentFilter pickedFilter = new IntentFilter("shipment_picked");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPickedReceiver, pickedFilter);

        // completed
        mCompletedReceiver = new CompletedBroadcastReceiver();
        IntentFilter completedFilter = new IntentFilter("completed");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCompletedReceiver, completedFilter);

        // convert order
        mConvertReceiver = new ConvertBroadcastReceiver();
        IntentFilter convertFilter = new IntentFilter("convert_order");
        LocalBroadcastManager.getInstance(this).registerReceiver(mConvertReceiver, convertFilter);

        // new task
        mNewTaskReceiver = new NewTaskBroadcastReceiver();
        IntentFilter newTaskFilter = new IntentFilter("newOfferatOrder");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNewTaskReceiver, newTaskFilter);

        // cancel order
        mCancelReceiver = new CancelBroadcastReceiver();
        IntentFilter cancelFilter = new IntentFilter("canceled");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCancelReceiver, cancelFilter);

        // cancel offerat order
        mOfferatCanceledReceiver = new OfferatCanceledBroadcastReceiver();
        IntentFilter offeratCanceledFilter = new IntentFilter("offerat_canceled");
        LocalBroadcastManager.getInstance(this).registerReceiver(mOfferatCanceledReceiver, offeratCanceledFilter);

        // refresh orders
        mRefreshOrdersBR = new RefreshOrdersBR();
        IntentFilter refreshOrdersFilter = new IntentFilter("refresh_orders");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshOrdersBR, refreshOrdersFilter);

    }

}
