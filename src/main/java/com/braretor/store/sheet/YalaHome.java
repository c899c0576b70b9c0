/*
 * Runs the sheet where a user requests a yala. System A ("0") picks a branch from a searchable
 * list, and system B ("1") runs through YalaBHP; a second tab only hides the sheet. The
 * constructor wires the views and listeners, selects the yala tab, builds each system that
 * RestaurantYalaSystem enables, and then opens the remembered or default system. Every panel
 * change goes through switchView, and YalaBHP reports its own changes back through a
 * YalaSheetListener. mShowYalaSystem is the shared state that tells switchView, the submit button
 * and the failure path which system is active.
 */
package com.braretor.store.sheet;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.WriteBatch;
import com.braretor.store.R;
import com.braretor.store.adapter.BranchesAdapter;
import com.braretor.store.apis.APIs;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.BuyerRegion;
import com.braretor.store.fbmodel.Event;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.fbmodel.RestaurantYalaSystem;
import com.braretor.store.fbmodel.WorkArea;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.BranchesDialogListener;
import com.braretor.store.iface.DoListener;
import com.braretor.store.iface.ShowSheetYalaListener;
import com.braretor.store.iface.YalaItemClickListener;
import com.braretor.store.iface.YalaSheetListener;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.DialogBuyerRegions;
import com.braretor.store.utils.DialogInform;
import com.braretor.store.utils.YalaBHP;
import com.braretor.store.viewholder.SheetYalaSearchingVH;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.List;
import java.util.Map;

/**
 * Holds the host activity and looks up its views by id, so the activity's layout must already be
 * set before construction.
 */
public class YalaHome {

    private static final String TAG = "YalaSheetTAG";

    /**
     * Panel ids accepted by switchView, which YalaBHP also passes in through onViewChangeListener;
     * any other value leaves every panel as it was.
     */
    public static final int VIEW_TYPE_YALA_A = 0;
    public static final int VIEW_TYPE_YALA_B_INPUTS = 1;
    public static final int VIEW_TYPE_YALA_B_SEARCHING = 2;
    public static final int VIEW_TYPE_YALA_B_RETRY = 3;
    public static final int VIEW_TYPE_YALA_SUCCESS = 4;

    /**
     * Read only in checkAutoYalaA, which clears it before acting, so each time it is set it
     * triggers at most one automatic request.
     */
    public boolean mIsAutoYalaA = false;

    //Singles
    private AppCompatActivity mActivity;

    //UI
    public TextView mTxtYala, mTxtOrders;
    private LinearLayout mRootYala;
    public ProgressRelativeLayout mRoot;

    //Yala views
    private SheetYalaVH mHolderParent;
    private SheetYalaSearchingVH mHolderYalaBSearching;
    private SheetYalaAVH mHolderYalaA;
    private SheetYalaSuccessVH mHolderYalaSuccess;

    //Yala B
    public YalaBHP mYalaBHP;

    //Yala A
    private List<Branch> mListBranch;
    private Map<String, String> mMapArea;
    private BranchesAdapter mAdapterBranches;
    private String mSearchInput;

    /**
     * The no-argument Handler posts to the Looper of the thread that builds this object; together
     * with mSearchRunnable it debounces the branch search.
     */
    private Handler mSearchHandler = new Handler();
    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads mSearchInput when it runs, so the filter uses the latest typed text rather
            // than the text at the moment it was posted.
            mAdapterBranches.filter(mSearchInput);
        }
    };

    //System
    public ShowSheetYalaListener mShowSheetYalaListener;
    /**
     * Null until a system tab is clicked, then "0" for A or "1" for B; showYalaSystems reopens it,
     * and switchView uses it to style the searching panel.
     */
    private String mShowYalaSystem;

    private RestaurantYalaSystem mYalaSystem;
    public YalaItemClickListener mYallaItemClickListener;

    /**
     * Assigned through listenCurrentOrders; switchView calls it whenever the success panel is
     * shown, so it must be set before that can happen.
     */
    public DoListener mListenerCurrentOrders;

    private ActivityResultLauncher<Intent> mCustomerAddressLauncher;

    public YalaHome(RestaurantYalaSystem yalaSystem,
                    ActivityResultLauncher<Intent> customerAddressLauncher,
                    List<Branch> listBranch,
                    Map<String, String> mapArea,
                    ShowSheetYalaListener showSheetYalaListener,
                    YalaItemClickListener yallaItemClickListener,
                    AppCompatActivity activity) {
        //Singles
        mActivity = activity;

        mYalaSystem = yalaSystem;
        mCustomerAddressLauncher = customerAddressLauncher;
        mListBranch = listBranch;
        mMapArea = mapArea;
        mShowSheetYalaListener = showSheetYalaListener;
        mYallaItemClickListener = yallaItemClickListener;

        // initUI has to run first because listenUI attaches listeners to the holders it creates,
        // and the click below needs those listeners to apply the tab styling.
        initUI();
        listenUI();

        //Show the yala tab by default
        mTxtYala.performClick();

        //Configure and show
        configureYalaSystems();
        // configureYalaSystems must come before any branch request because it creates mYalaBHP,
        // whose panels switchView always toggles.
        checkAutoYalaA();
    }

    /**
     * When the flag is set, it requests a yala for the first branch with no region. An empty or
     * null branch list throws; that exception is ignored, and the flag stays cleared.
     */
    private void checkAutoYalaA() {
        try {
            if (mIsAutoYalaA) {
                mIsAutoYalaA = false;

                //Select the first branch
                yalaA(mListBranch.get(0), null);
            }
        } catch (Exception e) {
        }
    }

    private void initUI() {
        mTxtYala = mActivity.findViewById(R.id.sheetYala_txt_yala);
        mTxtOrders = mActivity.findViewById(R.id.sheetYala_txt_orders);
        mRootYala = mActivity.findViewById(R.id.sheetYala_lin_root);
        mRootYala.setVisibility(View.GONE);
        mRoot = mActivity.findViewById(R.id.avHome_topDelivery_pRelv_root);

        // If any holder fails to build, the exception is ignored, and the later holders and the
        // observer are left unset.
        try {
            //Yala views
            mHolderParent = new SheetYalaVH(mActivity);
            mHolderYalaSuccess = new SheetYalaSuccessVH(mActivity);
            mHolderYalaA = new SheetYalaAVH(mActivity);
            mHolderYalaBSearching = new SheetYalaSearchingVH(mActivity);

            //Yala B observer views
            mHolderYalaBSearching.mLinRoot.setTag(mHolderYalaBSearching.mLinRoot.getVisibility()); //By default
            // Global layout fires on many layout passes, not only on visibility changes. The tag
            // keeps the last visibility seen, so the fade starts or clears only on a real change:
            // going from GONE to VISIBLE starts it once, not on every pass.
            mHolderYalaBSearching.mLinRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int currentVisibility = mHolderYalaBSearching.mLinRoot.getVisibility();
                    // The tag was seeded with an int just above, so this unboxes the stored
                    // Integer.
                    int previousVisibility = (int) mHolderYalaBSearching.mLinRoot.getTag();

                    //Didn't change
                    if (previousVisibility == currentVisibility)
                        return;

                    mHolderYalaBSearching.mLinRoot.setTag(mHolderYalaBSearching.mLinRoot.getVisibility());
                    // The icon's fade is skipped on emulators and is cleared whenever the panel
                    // stops being VISIBLE.
                    if (mHolderYalaBSearching.mLinRoot.getVisibility() == View.VISIBLE) {
                        //Visible
                        if (!Mtd.isEmulator())
                            mHolderYalaBSearching.mImgIcon.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in_out));
                    } else {
                        //Not visible
                        mHolderYalaBSearching.mImgIcon.clearAnimation();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * mYalaBHP is built even when distance is off, because switchView always touches its input and
     * retry holders; only its create call depends on isYalaDistance. If an exception occurs here,
     * no system is shown.
     */
    private void configureYalaSystems() {
        try {
            if (mYalaSystem.isYalaArea())
                configureYalaA();
            mYalaBHP = new YalaBHP(mActivity);
            if (mYalaSystem.isYalaDistance())
                configureYalaB();
            showYalaSystems(); //Show
        } catch (Exception e) {
        }
    }

    /**
     * The A/B switcher row shows only when both systems are enabled, since a single system leaves
     * nothing to choose.
     */
    private void showYalaSystems() {
        //Show/hide yala systems
        if (mYalaSystem.isYalaArea() && mYalaSystem.isYalaDistance())
            mHolderParent.mLinYalaSystems.setVisibility(View.VISIBLE);
        else
            mHolderParent.mLinYalaSystems.setVisibility(View.GONE);

        //Show last yala system used
        if (!TextUtils.isEmpty(mShowYalaSystem)) {
            // A remembered choice wins over the defaults; any value other than "0" or "1" opens
            // neither system.
            if (mShowYalaSystem.equals("0"))
                clickYalaA();
            else if (mShowYalaSystem.equals("1"))
                clickYalaB();
        } else {
            // On a first run, A is chosen whenever area requests are enabled. B is chosen only
            // when distance is the sole system, and with neither system a toast is shown and no
            // panel opens.
            if (mYalaSystem.isYalaArea() && mYalaSystem.isYalaDistance()) {
                //Show yalaA first by default
                clickYalaA();
            }
            //Yala A area available only
            else if (mYalaSystem.isYalaArea()) {
                //Show yalaA first by default
                clickYalaA();
            }
            //Distance
            else if (mYalaSystem.isYalaDistance()) {
                clickYalaB();
            }
            //None of the systems
            else {
                Mtd.toast(R.string.no_yala_system_for_you, mActivity);
            }
        }
    }

    private void listenUI() {
        // The two top tabs only toggle the yala root and swap the bold, white and underline
        // styling between themselves; they never call switchView.
        mTxtYala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRootYala.setVisibility(View.VISIBLE);
                mTxtYala.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                mTxtYala.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_extrabold));
                mTxtYala.setBackgroundResource(R.drawable.tab_underline_white);
                mTxtOrders.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary_4));
                mTxtOrders.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_medium));
                mTxtOrders.setBackgroundResource(0);
            }
        });

        mTxtOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRootYala.setVisibility(View.GONE);
                mTxtYala.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary_4));
                mTxtYala.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_medium));
                mTxtYala.setBackgroundResource(0);
                mTxtOrders.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                mTxtOrders.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_extrabold));
                mTxtOrders.setBackgroundResource(R.drawable.tab_underline_white);
            }
        });

        // destroyYalas runs first so that any running B flow stops before the panel changes. The
        // choice is stored after switchView, which does not read it for these two panel types.
        mHolderParent.mTxtYalaA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Destroy
                destroyYalas();

                handleYalaSystemsView(R.color.white, R.font.font_extrabold, R.drawable.tab_underline_white,
                        R.color.colorPrimary_4, R.font.font_medium, 0);
                switchView(VIEW_TYPE_YALA_A); //Switch
                mShowYalaSystem = "0"; //Remember the selected system
            }
        });

        mHolderParent.mTxtYalaB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Destroy
                destroyYalas();

                handleYalaSystemsView(R.color.colorPrimary_4, R.font.font_medium, 0,
                        R.color.white, R.font.font_extrabold, R.drawable.tab_underline_white);
                switchView(VIEW_TYPE_YALA_B_INPUTS); //Switch
                mShowYalaSystem = "1"; //Remember the selected system
            }
        });

        mHolderYalaSuccess.mTxtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // When area is the only system and there is exactly one branch, submit sends a new request
        // for that branch with no region. Otherwise it returns to the last chosen system's panel,
        // or does nothing if no system was chosen.
        mHolderYalaSuccess.mTxtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYalaSystem.isYalaArea() && !mYalaSystem.isYalaDistance() && (mListBranch.size() == 1)) {
                    yalaA(mListBranch.get(0), null);
                } else if (!TextUtils.isEmpty(mShowYalaSystem)) {
                    if (mShowYalaSystem.equals("0")) {
                        switchView(VIEW_TYPE_YALA_A);
                    } else if (mShowYalaSystem.equals("1")) {
                        switchView(VIEW_TYPE_YALA_B_INPUTS);
                    }
                }
            }
        });
    }

    /**
     * Both callers pass 0 (no underline) for one tab and the underline drawable for the other, so
     * exactly one tab appears selected.
     */
    private void handleYalaSystemsView(int colorA, int fontA, int backgroundA,
                                       int colorB, int fontB, int backgroundB) {
        mHolderParent.mTxtYalaA.setTextColor(ContextCompat.getColor(mActivity, colorA));
        mHolderParent.mTxtYalaA.setTypeface(ResourcesCompat.getFont(mActivity, fontA));
        mHolderParent.mTxtYalaA.setBackgroundResource(backgroundA);
        mHolderParent.mTxtYalaB.setTextColor(ContextCompat.getColor(mActivity, colorB));
        mHolderParent.mTxtYalaB.setTypeface(ResourcesCompat.getFont(mActivity, fontB));
        mHolderParent.mTxtYalaB.setBackgroundResource(backgroundB);
    }

    /**
     * Tapping a branch requests at once, unless the current user must give a customer area; in
     * that case a buyer region is asked for first.
     */
    private void configureYalaA() {
        mAdapterBranches = new BranchesAdapter(mMapArea, mActivity, new BranchesDialogListener() {
            @Override
            public void onBranchItemClickListener(Branch branch) {

                //Check if area is required to customer or not
                if (Auth.getCurrentUser().isCustomerAreaRequired()) {

                    //Load the area, then show regions dialog
                    WorkArea.Database.getSingle(Auth.uArea(), new WorkArea.Listener() {
                        @Override
                        public void onListener(List<WorkArea> list) {
                            // The user's area id must match exactly one WorkArea; zero or several
                            // matches abort with a toast.
                            if (list.size() != 1) {
                                Mtd.toast(R.string.area_not_found, mActivity);
                                return;
                            }

                            WorkArea area = list.get(0);
                            // The dialog is limited to that area, and a pick counts only if
                            // exactly one region comes back; any other count is ignored silently.
                            DialogBuyerRegions regionsDialog = DialogBuyerRegions.newInstance(mActivity.getString(R.string.select_customer_area), false, false, mActivity, null);
                            regionsDialog.setAreaId(area.getId());
                            regionsDialog.show(new DialogBuyerRegions.Listener() {
                                        @Override
                                        public void onSelected(List<BuyerRegion> regions) {
                                            if (regions.size() != 1) return;

                                            //Yala A
                                            BuyerRegion region = regions.get(0);
                                            yalaA(branch, region);
                                        }

                                        @Override
                                        public void onInput(String input) {

                                        }
                                    });

                        }
                    });

                } else {
                    //Yala A
                    yalaA(branch, null);
                }
            }
        });

        mHolderYalaA.mRecycler.setAdapter(mAdapterBranches);
        mHolderYalaA.mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending filter and reschedules it for 400 ms later.
                // Typing "abc" quickly therefore runs one filter for "abc", not three.
                mSearchInput = s.toString().trim();
                mSearchHandler.removeCallbacks(mSearchRunnable);
                mSearchHandler.postDelayed(mSearchRunnable, 400);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The full branch list becomes the adapter's main list and is also shown unfiltered until
        // the user searches.
        mAdapterBranches.setMainList(mListBranch);
        mAdapterBranches.setList(mAdapterBranches.getListMain());
    }

    /**
     * Each check that fails shows a toast and returns before any panel change or network call, in
     * this order: location, name, area. A null branch returns silently.
     */
    public void yalaA(Branch branch, BuyerRegion buyerRegion) {
        if (branch == null) return;

        if (branch.getLatLng() == null) {
            Mtd.toast(R.string.branch_location_missing, mActivity);
            return;
        }
        if (TextUtils.isEmpty(branch.getName())) {
            Mtd.toast(R.string.branch_name_missing, mActivity);
            return;
        }
        if (TextUtils.isEmpty(branch.getArea())) {
            Mtd.toast(R.string.branch_area_missing, mActivity);
            return;
        }

        //Switch
        switchView(VIEW_TYPE_YALA_B_SEARCHING);

        //Log
        writeYala();

        //Vehicle
        String vehicle;
        // writeYala returns early when offline, but that does not stop this request. Any radio
        // state other than car or bike, including nothing checked, sends "all". A null buyerRegion
        // is sent as an empty id and name.
        if (mHolderYalaA.mRGVehicle.getCheckedRadioButtonId() == R.id.sheetYalaA_rb_car) {
            vehicle = "car";
        } else if (mHolderYalaA.mRGVehicle.getCheckedRadioButtonId() == R.id.sheetYalaA_rb_bike) {
            vehicle = "bike";
        } else {
            //R.id.sheetYalaA_rb_all
            vehicle = "all";
        }

        //Request
        APIs.apiCreateOrder(branch.getId(), Auth.uID(), vehicle,
                buyerRegion != null ? buyerRegion.getId() : "", buyerRegion != null ? buyerRegion.getName() : "",
                new APIs.Listener_apiCreateOrder() {
                    // The "yala" intent extra is overwritten with "all", the vehicle choice goes
                    // back to all, and the branch list replaces the searching panel before the
                    // snackbar and the listener call.
                    @Override
                    public void onDone(String orderId, String branchName, String message) {
                        mActivity.getIntent().putExtra("yala", "all"); //Reset yala system

                        mHolderYalaA.mRGVehicle.check(R.id.sheetYalaA_rb_all); //Reset vehicle to all

                        //Switch
                        switchView(VIEW_TYPE_YALA_A);

                        //Show msg
                        Snackbar.make(mRoot, message, Snackbar.LENGTH_SHORT).show();

                        //Notify listener
                        mYallaItemClickListener.onItemClick();
                    }

                    // Tears down YalaBHP and reruns showYalaSystems, which replaces the searching
                    // panel with the last chosen system's panel, then shows the error text in a
                    // dialog.
                    @Override
                    public void onFailed(String err) {
                        destroyYalas();
                        showYalaSystems();
                        DialogInform.newInstance(err, null, null, null, mActivity).show();
                    }
                });
    }

    /**
     * Routes YalaBHP callbacks back here. Panel changes go to switchView, a created order puts its
     * branch name on the success panel, and search progress updates the step bar and the time-left
     * text.
     */
    private void configureYalaB() {
        mYalaBHP.create(mCustomerAddressLauncher, mActivity, mListBranch, mMapArea, new YalaSheetListener() {
            @Override
            public void onViewChangeListener(int viewType) {
                switchView(viewType);
            }

            @Override
            public void onOrderCreatedListener(Order order, String branchName, String details) {
                mHolderYalaSuccess.mTxtBranch.setText(branchName);
                switchView(VIEW_TYPE_YALA_SUCCESS);
            }

            @Override
            public void onSearchingStepListener(int step) {
                mHolderYalaBSearching.mProgress.setStep(step);
            }

            @Override
            public void onSearchingTimeLeftListener(String timeLeft) {
                mHolderYalaBSearching.mTxtTimeLeft.setText(timeLeft);
            }

            @Override
            public void onFailure(String err) {
                Mtd.toast(R.string.onFailure, mActivity);
            }

            @Override
            public void performClickYalaA() {
                clickYalaA();
            }

            @Override
            public void reset() {


            }
        }, new ShowSheetYalaListener() {
            @Override
            public void onShow() {
                mShowSheetYalaListener.onShow();
            }
        });
    }

    /**
     * Clicking the tab, rather than calling switchView directly, also runs destroyYalas, restyles
     * the tabs and stores the choice.
     */
    private void clickYalaB() {
        mHolderParent.mTxtYalaB.performClick();
    }

    private void clickYalaA() {
        mHolderParent.mTxtYalaA.performClick();
    }

    /**
     * Each known type makes one of the five panel roots VISIBLE and the other four GONE.
     * mHolderYalaA and mYalaBHP must both exist.
     */
    private void switchView(int viewType) {
        switch (viewType) {
            case VIEW_TYPE_YALA_A: {
                //Show yala A views
                mHolderYalaA.mLinRoot.setVisibility(View.VISIBLE);
                mYalaBHP.mHolderYalaBInputs.mLinRoot.setVisibility(View.GONE);
                mHolderYalaBSearching.mLinRoot.setVisibility(View.GONE);
                mYalaBHP.mHolderYalaBRetry.mLinRoot.setVisibility(View.GONE);
                mHolderYalaSuccess.mLinRoot.setVisibility(View.GONE);
                break;
            }
            case VIEW_TYPE_YALA_B_INPUTS: {
                //Show yala B views
                mHolderYalaA.mLinRoot.setVisibility(View.GONE);
                mYalaBHP.mHolderYalaBInputs.mLinRoot.setVisibility(View.VISIBLE);
                mHolderYalaBSearching.mLinRoot.setVisibility(View.GONE);
                mYalaBHP.mHolderYalaBRetry.mLinRoot.setVisibility(View.GONE);
                mHolderYalaSuccess.mLinRoot.setVisibility(View.GONE);

                // Only the B input panel asks YalaBHP to refresh its inputs when it is shown.
                mYalaBHP.showInputs();

                break;
            }
            // Both systems share this panel. For "0" it hides the step progress and the time-left
            // row, for "1" it shows them, and the title is reset each time.
            case VIEW_TYPE_YALA_B_SEARCHING: {
                //Show drivers searching views
                mHolderYalaA.mLinRoot.setVisibility(View.GONE);
                mYalaBHP.mHolderYalaBInputs.mLinRoot.setVisibility(View.GONE);
                mHolderYalaBSearching.mLinRoot.setVisibility(View.VISIBLE);
                mYalaBHP.mHolderYalaBRetry.mLinRoot.setVisibility(View.GONE);
                mHolderYalaSuccess.mLinRoot.setVisibility(View.GONE);

                //Check which system is being used
                if (mShowYalaSystem.equals("0")) {
                    //Yala A
                    mHolderYalaBSearching.mProgress.setVisibility(View.GONE);
                    mHolderYalaBSearching.mLinTimeLeft.setVisibility(View.GONE);
                } else if (mShowYalaSystem.equals("1")) {
                    //Yala B
                    mHolderYalaBSearching.mProgress.setVisibility(View.VISIBLE);
                    mHolderYalaBSearching.mLinTimeLeft.setVisibility(View.VISIBLE);
                }

                mHolderYalaBSearching.mTxtTitle.setText(R.string.connecting_you_to_a_driver);

                break;
            }
            case VIEW_TYPE_YALA_B_RETRY: {
                mHolderYalaA.mLinRoot.setVisibility(View.GONE);
                mYalaBHP.mHolderYalaBInputs.mLinRoot.setVisibility(View.GONE);
                mHolderYalaBSearching.mLinRoot.setVisibility(View.GONE);
                mYalaBHP.mHolderYalaBRetry.mLinRoot.setVisibility(View.VISIBLE);
                mHolderYalaSuccess.mLinRoot.setVisibility(View.GONE);
                break;
            }
            case VIEW_TYPE_YALA_SUCCESS: {
                mHolderYalaA.mLinRoot.setVisibility(View.GONE);
                mYalaBHP.mHolderYalaBInputs.mLinRoot.setVisibility(View.GONE);
                mHolderYalaBSearching.mLinRoot.setVisibility(View.GONE);
                mYalaBHP.mHolderYalaBRetry.mLinRoot.setVisibility(View.GONE);
                mHolderYalaSuccess.mLinRoot.setVisibility(View.VISIBLE);
                // Showing the success panel also notifies the current-orders listener.
                mListenerCurrentOrders.onListener();
                break;
            }
        }
    }

    /**
     * Adds one new document to the Event collection for each request; document() with no path
     * creates a fresh id locally without writing anything. The batch commits with no completion
     * listener, so its success or failure is not observed here.
     */
    private void writeYala() {
        if (!Mtd.isConnected(mActivity)) {
            Mtd.toast(R.string.check_your_internet_connection, mActivity);
            return;
        }

        String documentId = Mtd.fs().collection("Event").document().getId();
        if (TextUtils.isEmpty(documentId)) return;

        Event event = new Event();
        event.setText(Auth.uName());
        event.setRestaurant(Auth.uID());
        event.setType("EVENT_ID_PRESS_YALA");

        WriteBatch batch = Mtd.batch();
        batch.set(Mtd.fs().collection("Event").document(documentId), event);
        batch.commit();
    }

    public void listenCurrentOrders(DoListener doListener) {
        mListenerCurrentOrders = doListener;
    }

    /**
     * mYalaBHP stays null until configureYalaSystems creates it, and it remains null if that
     * method threw first.
     */
    public void destroyYalas() {
        if (mYalaBHP != null)
            mYalaBHP.destroy(null, true);
    }

}
