/*
 * Drives a management screen hosted in a FragmentActivity. The constructor finds the views by id,
 * attaches click handlers, and then reads the signed-in restaurant record asynchronously before
 * attaching the handlers that depend on it. Two tabs switch between the TopDelivery and Offerat
 * item panels, and the constructor selects TopDelivery by simulating a click. A separate
 * asynchronous check decides whether the Offerat tab is shown at all, and replaces the screen with
 * an error state if that check fails. Every view id must exist in the activity's current layout,
 * because nothing here checks the found views for null before using them.
 */
package com.braretor.store.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.braretor.store.R;
import com.braretor.store.fbmodel.OfferatRestaurant;
import com.braretor.store.fbmodel.User;
import com.braretor.store.global.Mtd;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.List;

public class AppManager {

    /**
     * Which item panel is visible. handleSelectedTabUI is the only place that changes it.
     */
    enum SelectedTab {
        OFFERAT,
        TOP_DELIVERY
    }

    /**
     * Host activity. It is used for view lookup and resources, and as the context for every dialog
     * and launch.
     */
    private FragmentActivity mActivity;

    /**
     * Progress layout that wraps the screen. Here it is used only to show the failure state.
     */
    public ProgressRelativeLayout mRoot;

    private TextView mTxtOrderStatement;
    private TextView mTxtMenu;
    private TextView mTxtUploadMenu;
    private TextView mTxtTopDelivery;
    private TextView mTxtOfferat;
    private TextView mMealsVisibility;
    private LinearLayout mLinTopDeliveryItems;
    private LinearLayout mLinOfferatItems;
    /**
     * Starts at TOP_DELIVERY, the same tab that the constructor clicks.
     */
    private SelectedTab mSelectedTab = SelectedTab.TOP_DELIVERY;
    private TextView mTxtZonePrice;
    private TextView mOfferatRestaurantsStatus;
    private TextView mTxtDeleteMenu;
    private TextView mTxtCopyMenu;

    public AppManager(FragmentActivity activity) {
        mActivity = activity;
        initUI();
        listenUI();
        configure();
        // This must come after listenUI, because the simulated click only restyles the tabs and
        // sets the panels once the listener is attached.
        mTxtTopDelivery.performClick();

        // Auth.uID() reads the cached user, so it is null when nobody is cached. The result
        // arrives later, after the TopDelivery tab is already showing.
        Mtd.isTdRestaurantHasOfRestaurants(Auth.uID(), new Mtd.Listener_isTdRestaurantHasOfRestaurants() {
            @Override
            public void onResult(Boolean isHas) {

                // A null result means the lookup failed, which is different from false. In that
                // case the whole screen switches to the empty/error view.
                if (isHas == null) {
                    mRoot.showEmpty(null, mActivity.getString(R.string.onFailure), null);
                } else {
                    // Hiding the Offerat tab leaves mSelectedTab as it is. The constructor already
                    // chose TOP_DELIVERY, so its panel stays on screen.
                    mTxtOfferat.setVisibility(isHas ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void listenUI() {

        mTxtTopDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSelectedTabUI(SelectedTab.TOP_DELIVERY);
            }
        });

        mTxtOfferat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSelectedTabUI(SelectedTab.OFFERAT);
            }
        });

        mMealsVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the restaurant picker with a null first argument and both flags false. The
                // chosen restaurants come back through the listener.
                DialogOffRestaurants.newInstance(null, false, false, mActivity).show(new OfferatRestaurant.Listener() {
                    @Override
                    public void onListener(List<OfferatRestaurant> listMenuResturants) {

                        // Goes on only when exactly one restaurant was picked. An empty pick or a
                        // multi-item pick is silently ignored.
                        if (listMenuResturants.size() != 1) return;

                        OfferatRestaurant offRestaurant = listMenuResturants.get(0);

                        // Shows the meals of the picked restaurant, titled with its name localized
                        // for the activity.
                        Mtd.dialogMeals(offRestaurant.getId(), null, null, offRestaurant.getName().localized(mActivity), false, mActivity, null);
                    }
                });
            }
        });

        mOfferatRestaurantsStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates a new helper on every tap, so nothing carries over between runs.
                new OfferatRestaurantsStatusHP(mActivity).run();
            }
        });

        mTxtDeleteMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteMenu.newInstance(mActivity).run();
            }
        });

        mTxtCopyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CopyMenu.newInstance(mActivity).run();
            }
        });
    }


    /**
     * Binds every view field from the activity's layout. findViewById returns null for an id that
     * is not present, and that null would fail later in listenUI or configure.
     */
    private void initUI() {

        mRoot = mActivity.findViewById(R.id.dialogManageApps_pRelative_root);
        mTxtOrderStatement = mActivity.findViewById(R.id.dialogManageApps_txt_orderStatement);
        mTxtMenu = mActivity.findViewById(R.id.dialogManageApps_txt_menu);
        mTxtUploadMenu = mActivity.findViewById(R.id.dialogManageApps_txt_uploadMenu);
        mTxtTopDelivery = mActivity.findViewById(R.id.dialogManageApps_txt_topDelivery);
        mTxtOfferat = mActivity.findViewById(R.id.dialogManageApps_txt_offerat);
        mLinTopDeliveryItems = mActivity.findViewById(R.id.dialogManageApps_lin_topDeliveryItems);
        mLinOfferatItems = mActivity.findViewById(R.id.dialogManageApps_lin_offeratItems);
        mTxtZonePrice = mActivity.findViewById(R.id.dialogManageApps_txt_deliveryPrice);
        mMealsVisibility = mActivity.findViewById(R.id.dialogManageApps_txt_mealsVisibility);
        mOfferatRestaurantsStatus = mActivity.findViewById(R.id.dialogManageApps_txt_offeratRestaurantsStatus);
        mTxtDeleteMenu = mActivity.findViewById(R.id.dialogManageApps_txt_deleteMenu);
        mTxtCopyMenu = mActivity.findViewById(R.id.dialogManageApps_txt_copyMenu);
    }

    /**
     * Reads the restaurant record once. The menu, delivery-price and upload-menu handlers are
     * attached only when the record passes both checks. Until the read finishes, or if it fails,
     * tapping those views does nothing.
     */
    private void configure() {
        Mtd.db().child("Restaurant").child(Auth.uID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dsRestaurant) {

                // If Mtd.isThisDsOk rejects the snapshot, this returns silently. Unlike
                // onCancelled, it shows no toast.
                if (!Mtd.isThisDsOk(dsRestaurant)) return;

                // The restaurant node is read with the User model, and the result must also pass
                // Mtd.isThisRestaurantOk.
                if (!Mtd.isThisRestaurantOk(dsRestaurant.getValue(User.class))) return;

                dsRestaurant.getValue(User.class).setId(dsRestaurant.getKey());

                mTxtMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                mTxtZonePrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Mtd.launchDisDeliveryPricesAV(mActivity);
                    }
                });

                mTxtUploadMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Uses the same picker as the meals button. The id of the single chosen
                        // restaurant opens the supply screen.
                        DialogOffRestaurants.newInstance(null, false, false, mActivity).show(new OfferatRestaurant.Listener() {
                            @Override
                            public void onListener(List<OfferatRestaurant> listMenuResturants) {

                                if (listMenuResturants.size() != 1) return;

                                Mtd.launchSupplyAV(mActivity, listMenuResturants.get(0).getId());
                            }
                        });
                    }
                });


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read only shows a toast, and the record-dependent handlers stay
                // unattached.
                Mtd.toast(R.string.onFailure, mActivity);
            }
        });

    }

    /**
     * Restyles both tab labels and swaps which panel is visible. The selected tab gets the
     * extra-bold font and the underline background. The other tab gets the medium font, and
     * passing 0 clears its background. Both labels stay white in either state.
     */
    private void handleSelectedTabUI(SelectedTab tab) {

        mSelectedTab = tab;

        if (mSelectedTab == SelectedTab.TOP_DELIVERY) {

            mTxtTopDelivery.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            mTxtTopDelivery.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_extrabold));
            mTxtTopDelivery.setBackgroundResource(R.drawable.tab_underline_white);
            mTxtOfferat.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            mTxtOfferat.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_medium));
            mTxtOfferat.setBackgroundResource(0);
            mLinTopDeliveryItems.setVisibility(View.VISIBLE);
            mLinOfferatItems.setVisibility(View.GONE);

        } else if (mSelectedTab == SelectedTab.OFFERAT) {

            mTxtTopDelivery.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            mTxtTopDelivery.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_medium));
            mTxtTopDelivery.setBackgroundResource(0);
            mTxtOfferat.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            mTxtOfferat.setTypeface(ResourcesCompat.getFont(mActivity, R.font.font_extrabold));
            mTxtOfferat.setBackgroundResource(R.drawable.tab_underline_white);
            mLinTopDeliveryItems.setVisibility(View.GONE);
            mLinOfferatItems.setVisibility(View.VISIBLE);
        }
    }

}
