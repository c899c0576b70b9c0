/*
 * Collects the inputs for a store's delivery request (branch, vehicle, customer map point or
 * region, order value, fee and bag) into one record saved under a single Paper key, then runs a
 * timed driver search and turns a driver's approval into an order in Firestore. Every UI listener
 * and async callback reads that record, changes it and writes it back, so the saved copy is the
 * state they all share. introYalaB validates the inputs and checks the branch and country.
 * startYalaBSearch writes a call record and pushes it to the queued drivers in batches, and
 * approvals arrive by local broadcast and pass through hireDriver, createOrder and commitOrder.
 * When the countdown ends or the searcher pends, showBusy chooses between a driverless order and a
 * potential order with a retry view, and destroy is the shutdown they all share.
 */
package com.braretor.store.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.BuyerRegion;
import com.braretor.store.fbmodel.CompanyRatio;
import com.braretor.store.fbmodel.DrivingPrice;
import com.braretor.store.fbmodel.Event;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.fbmodel.YalaBPending;
import com.braretor.store.fbmodel.YalaCustomerCall;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.DoListener;
import com.braretor.store.iface.IFaceDouble;
import com.braretor.store.iface.LatLngListener;
import com.braretor.store.iface.NumericOrderIdCallback;
import com.braretor.store.iface.ShowSheetYalaListener;
import com.braretor.store.iface.YalaASearcherCallback;
import com.braretor.store.iface.YalaBSearcherCallback;
import com.braretor.store.iface.YalaSheetListener;
import com.braretor.store.localmodel.NearbyDriver;
import com.braretor.store.localmodel.YalaBInputs;
import com.braretor.store.ntf.FcmHP;
import com.braretor.store.ntf.Ntf;
import com.braretor.store.sheet.LocatingSheet;
import com.braretor.store.viewholder.SheetYalaBInputsVH;
import com.braretor.store.viewholder.SheetYalaBRetryVH;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class YalaBHP {

    private static final String TAG = "YalaBHPTAG";
    public SheetYalaBInputsVH mHolderYalaBInputs;
    public SheetYalaBRetryVH mHolderYalaBRetry;
    /**
     * Key of the YalaCustomerCall node for the running search. It is pushed in onQueue and sent to
     * drivers as call_id. ApprovalReceiver ignores broadcasts that carry any other id, and destroy
     * removes the node. introYalaB resets it to null; destroy leaves it set.
     */
    private String mCallId;
    /**
     * Branch name taken when the search starts, or null for an unnamed branch. setEventBusy and
     * ntfAdminBusy fall back to other text when it is null.
     */
    private String mSearchedBranch = null;
    /**
     * Volatile because the dispatch thread started in onQueue polls it through isDestroyed between
     * drivers. destroy sets it; create and introYalaB clear it. Most async callbacks check it
     * first and end the search with the search_ended message.
     */
    private volatile boolean mIsDestroyed = false;
    /**
     * True while hireDriver is checking one approving driver. Every rejection path resets it
     * before calling hireDriver again, so only one candidate is checked at a time and later
     * approvals wait in mListApproval.
     */
    private boolean mIsApproving = false;
    /**
     * Set by the locating sheet's show callback and cleared by clickedAddressByLocation before
     * each opening. calcInputs calls mShowSheetYalaListener only when it is true.
     */
    private boolean mIsReshowYalaSheet = false;
    /**
     * Set by crossToA so that the countdown's onFinish does not also call showBusy; the A
     * searcher's callbacks then decide how the search ends.
     */
    private boolean mIsCrossedToA = false;
    private YalaASearcherHP mSearcher;
    private LocatingSheet mSheetLocating;
    private FragmentActivity mActivity;
    /**
     * Drivers from the B searcher in call order, with null entries separating call batches.
     * destroy and ntfDriversNotHired notify each non-null entry.
     */
    private List<NearbyDriver> mListQueue;
    /**
     * Driver ids in the order their approvals arrived for the current call id; repeats are kept.
     */
    private List<String> mListApproval;
    /**
     * Ids that hireDriver has already picked, so each approver is checked at most once per search.
     */
    private List<String> mListApprovalTried;
    private CountDownTimer mTimer;
    private YalaSheetListener mListener;
    private ShowSheetYalaListener mShowSheetYalaListener;
    private ObjectAnimator mScaleDown;
    private PowerMenu mMenuBranch;
    private PowerMenu mMenuVehicle;
    private PowerMenu mMenuCustomerAddressMethod;
    private List<Branch> mListBranch;
    private DoListener mListenerCalcOrders;
    private ApprovalReceiver mReceiverApproval;
    private ActivityResultLauncher<Intent> mLauncherCustomerAddress;
    private Map<String, String> mMapAreas;
    /**
     * Loaded from the CompanyRatio node in startYalaBSearch, with ratio "0" when the data is
     * missing or invalid. createOrder and setPotentialOrder read it, so they depend on that load
     * having run first.
     */
    private CompanyRatio mCompanyRatio;

    /**
     * Builds only the view holders and their order-value and bag listeners. create must run
     * afterwards, because the menus, the branch list, the activity and the listeners are all null
     * until then.
     */
    public YalaBHP(Activity activity) {
        initUI(activity);
    }

    /**
     * Stores the collaborators, builds the three dropdown menus and wires the input and retry
     * views. Each menu passes the clicked item's position on: branch positions are indexes into
     * listBranch, vehicle positions go to selectVehicle, and address positions choose between the
     * map and the region dialog. Calling create again builds new menus and adds one more
     * delivery-fee text watcher through configureYalaBInputs.
     */
    public void create(ActivityResultLauncher<Intent> launcherCustomerAddress, FragmentActivity activity, List<Branch> listBranch, Map<String, String> mapAreas, YalaSheetListener listener, ShowSheetYalaListener showSheetYalaListener) {
        mMapAreas = mapAreas;
        mActivity = activity;
        mLauncherCustomerAddress = launcherCustomerAddress;
        // Cleared so that a new sheet does not inherit the ended state of an earlier search.
        mIsDestroyed = false;
        mCallId = null;
        mListener = listener;
        mListBranch = listBranch;
        mShowSheetYalaListener = showSheetYalaListener;

        {
            /*branches*/
            List<PowerMenuItem> listItems = new ArrayList<>();
            // Items are added in list order, so a clicked position is also the branch's index in
            // mListBranch.
            for (Branch branch : mListBranch) {
                listItems.add(new PowerMenuItem(branch.getName()));
            }
            mMenuBranch = new PowerMenu.Builder(mActivity)
                    .addItemList(listItems)
                    .setMenuRadius(10f)
                    .setMenuShadow(1f)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.black))
                    .setTextGravity(Gravity.CENTER)
                    .setMenuColor(Color.WHITE)
                    .setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
                        @Override
                        public void onItemClick(int position, PowerMenuItem item) {
                            // Passing true recalculates the distance and fee for the new branch
                            // and drops the saved potential order id.
                            selectBranch(position, true);
                            mMenuBranch.dismiss();
                        }
                    }).build();
        }
        {
            /*vehicles*/
            List<PowerMenuItem> listItems = new ArrayList<>();
            // The item order fixes the codes: position 0 stores "all" and position 1 stores "car"
            // in selectVehicle.
            listItems.add(new PowerMenuItem(activity.getString(R.string.car_or_bike)));
            listItems.add(new PowerMenuItem(activity.getString(R.string.car_only)));
            mMenuVehicle = new PowerMenu.Builder(mActivity)
                    .addItemList(listItems)
                    .setMenuRadius(10f)
                    .setMenuShadow(0f)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.black))
                    .setTextGravity(Gravity.CENTER)
                    .setMenuColor(Color.WHITE)
                    .setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
                        @Override
                        public void onItemClick(int position, PowerMenuItem item) {
                            selectVehicle(position);
                            mMenuVehicle.dismiss();
                        }
                    }).build();
        }
        {
            /*customer address method*/
            List<PowerMenuItem> listItems = new ArrayList<>();
            listItems.add(new PowerMenuItem(activity.getString(R.string.location_on_map)));
            listItems.add(new PowerMenuItem(activity.getString(R.string.by_area)));
            mMenuCustomerAddressMethod = new PowerMenu.Builder(mActivity)
                    .addItemList(listItems)
                    .setMenuRadius(10f)
                    .setMenuShadow(0f)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.black))
                    .setTextGravity(Gravity.CENTER)
                    .setMenuColor(Color.WHITE)
                    .setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
                        @Override
                        public void onItemClick(int position, PowerMenuItem item) {
                            // Position 0 opens the map picker and position 1 the region dialog;
                            // any other position only dismisses the menu.
                            switch (position) {
                                default:
                                    break;
                                case 0:
                                    clickedAddressByLocation();
                                    break;
                                case 1:
                                    clickedAddressByRegion();
                                    break;
                            }
                            mMenuCustomerAddressMethod.dismiss();
                        }
                    }).build();
        }
        // Defaults to "all" only when no vehicle is saved, so a saved "car" survives a later call
        // to create.
        if (TextUtils.isEmpty(readCurrentYalaBInputs().vehicle)) {
            selectVehicle(0);
        }
        configureYalaBInputs();
        configureYalaBRetry();
    }

    /**
     * Lets the user pick a region, or type one by name, through DialogBuyerRegions. Both callbacks
     * clear the other two address forms so that only one of customerLatLng, customerRegion and
     * customerRegionName is set. The customer_address choice in startYalaBSearch and the address
     * checks in showInputs depend on that.
     */
    private void clickedAddressByRegion() {
        DialogBuyerRegions.newInstance(false, false, mActivity, null, true).show(new DialogBuyerRegions.Listener() {
            @Override
            public void onSelected(List<BuyerRegion> listBuyerRegion) {
                // Only a single picked region is accepted; an empty or multi-region selection
                // falls to default and leaves the inputs unchanged.
                switch (listBuyerRegion.size()) {
                    default:
                        break;
                    case 1:
                        BuyerRegion buyerRegion = listBuyerRegion.get(0);
                        YalaBInputs yalaBInputs = readCurrentYalaBInputs();
                        yalaBInputs.customerLatLng = null;
                        yalaBInputs.customerRegion = buyerRegion;
                        yalaBInputs.customerRegionName = null;
                        writeCurrentYalaBInputs(yalaBInputs);
                        // Clears the distance, fee and potential id. Without a map point
                        // calcInputs fetches no price, so the fee must be typed, and the
                        // delivery-fee watcher accepts typed fees now that a region is set.
                        calcInputs(true);
                        mHolderYalaBInputs.mTxtCustomerAddress.setText(yalaBInputs.customerRegion.getName());
                        break;
                }
            }

            @Override
            public void onInput(String input) {
                YalaBInputs yalaBInputs = readCurrentYalaBInputs();
                yalaBInputs.customerLatLng = null;
                yalaBInputs.customerRegion = null;
                yalaBInputs.customerRegionName = input;
                writeCurrentYalaBInputs(yalaBInputs);
                calcInputs(true);
                mHolderYalaBInputs.mTxtCustomerAddress.setText(yalaBInputs.customerRegionName);
            }
        });
    }

    /**
     * Maps a vehicle menu position to a saved code and a label: 0 gives "all" with the car_or_bike
     * label, and 1 gives "car" with the car label. Any other position keeps the saved vehicle but
     * sets a null label.
     */
    private void selectVehicle(int position) {
        YalaBInputs yalaBInputs = readCurrentYalaBInputs();
        String title = null;
        switch (position) {
            default:
                break;
            case 0:
                yalaBInputs.vehicle = "all";
                title = mActivity.getString(R.string.car_or_bike);
                break;
            case 1:
                yalaBInputs.vehicle = "car";
                title = mActivity.getString(R.string.car);
                break;
        }
        writeCurrentYalaBInputs(yalaBInputs);
        // Clearing potentialId makes the next busy outcome write a new potential order instead of
        // reusing one recorded with the earlier vehicle.
        removePotential();
        mHolderYalaBInputs.mTxtVehicle.setText(title);
    }

    private void configureYalaBRetry() {
        mHolderYalaBRetry.mCardRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry starts over from validation, using the saved inputs and any saved
                // potential id.
                introYalaB();
            }
        });
        mHolderYalaBRetry.mTxtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the listener for view 1, the same view introYalaB returns to when a saved
                // potential order no longer exists.
                mListener.onViewChangeListener(1);
            }
        });
    }

    /**
     * Creates new holders each time. Click and fee listeners set earlier by configureYalaBInputs
     * and configureYalaBRetry stay on the old views, so create has to be called again after
     * initUI.
     */
    public void initUI(Activity activity) {
        mHolderYalaBInputs = new SheetYalaBInputsVH(activity);
        mHolderYalaBRetry = new SheetYalaBRetryVH(activity);

        mHolderYalaBInputs.mEdtOrderValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text is compared with the saved value first, so only a real change
                // drops the potential id. For example, showInputs writing "25" over a saved "25"
                // keeps it, while typing "250" clears it.
                final String value = s.toString().trim();
                YalaBInputs oldReadYalaBInputs = readCurrentYalaBInputs();
                if (!value.equals(oldReadYalaBInputs.orderValue)) {
                    removePotential();
                }
                // Read again after removePotential, because writing back the copy read above would
                // restore the old potentialId.
                YalaBInputs yalaBInputs = readCurrentYalaBInputs();
                yalaBInputs.orderValue = value;
                writeCurrentYalaBInputs(yalaBInputs);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mHolderYalaBInputs.mBoxBag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The bag flag is saved without touching potentialId or the calculated fee.
                YalaBInputs yalaBInputs = readCurrentYalaBInputs();
                yalaBInputs.isBagRequired = isChecked;
                writeCurrentYalaBInputs(yalaBInputs);
            }
        });
    }

    /**
     * Wires the delivery-fee field and the address, reset, branch, vehicle and call controls. The
     * fee watcher is the only path that saves a hand-typed price.
     */
    public void configureYalaBInputs() {
        mHolderYalaBInputs.mEdtDeliveryFees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                YalaBInputs yalaBInputs = readCurrentYalaBInputs();
                // A typed fee is kept only for a picked region or a typed region name. For a map
                // point the price comes from calcInputs, and its own setText on this field leaves
                // the computed value as saved.
                if (null != yalaBInputs.customerRegion || !TextUtils.isEmpty(yalaBInputs.customerRegionName)) {
                    yalaBInputs.price = MoneyHP.strToStr(s.toString().trim().trim());
                    writeCurrentYalaBInputs(yalaBInputs);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mHolderYalaBInputs.mTxtCustomerAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuCustomerAddressMethod.showAsDropDown(v);
            }
        });
        mHolderYalaBInputs.mImgReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetInputs();
            }
        });
        mHolderYalaBInputs.mTxtBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuBranch.showAsDropDown(v);
            }
        });
        mHolderYalaBInputs.mTxtVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuVehicle.showAsDropDown(v);
            }
        });
        mHolderYalaBInputs.mCrdYala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call button and the retry card both enter introYalaB with the saved inputs.
                introYalaB();
            }
        });
    }

    /**
     * customer address by location
     */
    private void clickedAddressByLocation() {
        // Cleared here and set by the sheet's show callback, so calcInputs shows this sheet again
        // only if the locating sheet asked for that during this pick.
        mIsReshowYalaSheet = false;
        // The sheet is built once and reused. Its picked-point callback saves the point, clears
        // the region forms and recalculates the fee.
        if (null == mSheetLocating) {
            mSheetLocating = new LocatingSheet(mActivity.getString(R.string.select_customer_address), new LatLngListener() {
                @Override
                public void onLatLngListener(LatLng latLng) {
                    YalaBInputs yalaBInputs = readCurrentYalaBInputs();
                    yalaBInputs.customerLatLng = latLng;
                    yalaBInputs.customerRegion = null;
                    yalaBInputs.customerRegionName = null;
                    writeCurrentYalaBInputs(yalaBInputs);
                    calcInputs(true);
                    // The address label is read back from the saved record, not taken from the
                    // callback argument.
                    mHolderYalaBInputs.mTxtCustomerAddress.setText(Mtd.getFullAddress(readCurrentYalaBInputs().customerLatLng, mActivity));
                }
            }, mLauncherCustomerAddress, new ShowSheetYalaListener() {
                @Override
                public void onShow() {
                    mIsReshowYalaSheet = true;
                }
            });
            mSheetLocating.setCancelable(true);
        }
        mSheetLocating.show(mActivity.getSupportFragmentManager(), "LOCATING_SHEET_TAG");
    }

    /**
     * Replaces the whole record with defaults: vehicle "all", the only branch when exactly one
     * exists, and everything else empty. Setting the order-value text to "" fires its watcher,
     * which saves an empty order value.
     */
    private void resetInputs() {
        YalaBInputs yalaBInputs = new YalaBInputs();
        yalaBInputs.vehicle = "all";
        if (mListBranch.size() == 1) {
            yalaBInputs.branch = mListBranch.get(0);
        }
        writeCurrentYalaBInputs(yalaBInputs);
        removePotential();
        mHolderYalaBInputs.mTxtBranch.setText("");
        mHolderYalaBInputs.mEdtOrderValue.setText("");
        mHolderYalaBInputs.mTxtCustomerAddress.setText("");
        mHolderYalaBInputs.mBoxBag.setChecked(false);
        // Clears the distance and fee again, re-enables the fee field and drops any potential id.
        resetCalc(true);
        mHolderYalaBInputs.mTxtVehicle.setText(mActivity.getString(R.string.car_or_bike));
    }

    /**
     * Saves the branch at that index of mListBranch and shows its name. The flag only decides
     * whether calcInputs drops the potential id; the distance and fee are always cleared and, for
     * a map point, fetched again.
     */
    private void selectBranch(int position, boolean caclulate) {
        YalaBInputs yalaBInputs = readCurrentYalaBInputs();
        yalaBInputs.branch = mListBranch.get(position);
        writeCurrentYalaBInputs(yalaBInputs);
        mHolderYalaBInputs.mTxtBranch.setText(readCurrentYalaBInputs().branch.getName());
        calcInputs(caclulate);
    }

    /**
     * Clears the saved potential order id, so introYalaB skips the PotentialOrder check and
     * showBusy writes a new potential order.
     */
    private void removePotential() {
        YalaBInputs yalaBInputs = readCurrentYalaBInputs();
        yalaBInputs.potentialId = null;
        writeCurrentYalaBInputs(yalaBInputs);
    }

    /**
     * Passing null deletes the key, after which readCurrentYalaBInputs returns a new default
     * record.
     */
    private void writeCurrentYalaBInputs(YalaBInputs yalaBInputs) {
        if (null == yalaBInputs) {
            Paper.book().delete("CURRENT_YALA_B_INPUTS");
            return;
        }
        Paper.book().write("CURRENT_YALA_B_INPUTS", yalaBInputs);
    }

    /**
     * Never returns null: a missing key gives a new YalaBInputs with default fields. A read that
     * throws re-initialises Paper with the activity and deletes the key, so an unreadable record
     * resets every input. Changes to the returned object are kept only after
     * writeCurrentYalaBInputs.
     */
    private YalaBInputs readCurrentYalaBInputs() {
        YalaBInputs yalaBInputs = new YalaBInputs();
        try {
            YalaBInputs data = Paper.book().read("CURRENT_YALA_B_INPUTS");
            if (null != data) {
                yalaBInputs = data;
            }
        } catch (Exception e) {
            try {
                Paper.init(mActivity);
            } catch (Exception ignore) {

            }
            try {
                Paper.book().delete("CURRENT_YALA_B_INPUTS");
            } catch (Exception ignore) {

            }
        }
        return yalaBInputs;
    }

    /**
     * Starts a search. It resets the call state, the queue and the listener, validates the saved
     * inputs, then checks branch credit, any saved potential order and the country before calling
     * startYalaBSearch. A failed check stops with a toast before the searching view is shown.
     */
    private void introYalaB() {
        mIsDestroyed = false;
        mIsCrossedToA = false;
        mCallId = null;
        resetListQueue();
        mListener.reset();
        final YalaBInputs yalaBInputs = readCurrentYalaBInputs();
        // Required are a branch; a map point, picked region or typed region name; a positive
        // distance when a map point is set; a positive price; a vehicle; and a non-empty order
        // value. For example, a region with price "5" passes without a distance, while a map point
        // whose distance is still null fails.
        if (null == yalaBInputs
                || null == yalaBInputs.branch
                || (null == yalaBInputs.customerLatLng && (null == yalaBInputs.customerRegion && TextUtils.isEmpty(yalaBInputs.customerRegionName)))
                || (null != yalaBInputs.customerLatLng &&
                (TextUtils.isEmpty(yalaBInputs.distance) || Double.parseDouble(yalaBInputs.distance) <= 0)
        )
                || TextUtils.isEmpty(yalaBInputs.price) || Double.parseDouble(yalaBInputs.price) <= 0
                || TextUtils.isEmpty(yalaBInputs.vehicle)
                || TextUtils.isEmpty(yalaBInputs.orderValue)
        ) {
            Mtd.toast(R.string.please_fill_all_inputs, mActivity);
            return;
        }
        // A null result means the order value could not be read as a number.
        final Double orderValueCorrect = MoneyHP.strToNum(yalaBInputs.orderValue);
        if (null == orderValueCorrect) {
            Mtd.toast(R.string.enter_order_value_correctly_please, mActivity);
            return;
        }
        if (orderValueCorrect <= 0) {
            Mtd.toast(R.string.order_value_must_be_more_than_0, mActivity);
            return;
        }
        if (!Mtd.isConnected(mActivity)) {
            Mtd.toast(R.string.check_your_internet_connection, mActivity);
            return;
        }
        // A credit branch may not use this flow, so the inputs are reset and the listener is sent
        // to the other flow.
        Branch.Database.isThisBranchCredit(Auth.uID(), yalaBInputs.branch.getId(), new Branch.IsThisBranchCreditListener() {
            @Override
            public void onListener(boolean isCredit) {
                if (isCredit) {
                    Mtd.toast(R.string.this_branch_not_permitted_to_use_yala_b, mActivity);
                    resetInputs();
                    mListener.performClickYalaA();
                    return;
                }
                // A saved potential id is reused only if its PotentialOrder document still exists;
                // otherwise the inputs are reset and the inputs view is shown again.
                if (!TextUtils.isEmpty(yalaBInputs.potentialId)) {
                    Mtd.fs().collection("PotentialOrder").document(yalaBInputs.potentialId).get()
                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (Mtd.isDoc(documentSnapshot)) {
                                        checkCountry();
                                    } else {
                                        Mtd.toast(R.string.this_order_is_no_longer_potential, mActivity);
                                        resetInputs();
                                        mListener.onViewChangeListener(1);
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            destroy(mActivity.getString(R.string.onFailure), true);
                        }
                    });
                } else {
                    checkCountry();
                }
            }

            @Override
            public void onFailure() {
                destroy(mActivity.getString(R.string.onFailure), true);
            }
        });
    }

    /**
     * Checks the branch location against the operating countries. On false the search stops with a
     * toast, before startYalaBSearch has shown the searching view.
     */
    private void checkCountry() {
        OperatingCountries.isCountryValidToOrder(Mtd.cmToLatLng(readCurrentYalaBInputs().branch.getLatLng()), mActivity, new OperatingCountries.CountryValidToOrderListener() {
            @Override
            public void onResult(boolean valid) {
                if (!valid) {
                    Mtd.toast(R.string.this_branch_not_permitted_to_use_yala_b, mActivity);
                    return;
                }
                startYalaBSearch();
            }
        });
    }

    /**
     * Shows the searching view, loads the company ratio and runs the B searcher for the saved
     * branch and vehicle. Its onQueue callback does the calling, onPend moves to the cross-to-A
     * check, and failure or destruction ends the search through destroy.
     */
    private void startYalaBSearch() {
        final YalaBInputs yalaBInputs = readCurrentYalaBInputs();

        // An empty branch name is kept as null, so the busy texts use their fallbacks.
        mSearchedBranch = !TextUtils.isEmpty(yalaBInputs.branch.getName()) ? yalaBInputs.branch.getName() : null;

        mListener.onSearchingStepListener(0);
        // A fixed 40-second label fills the view until the countdown's first tick replaces it with
        // the remaining time.
        String textTimeLeft = 40 + mActivity.getString(R.string.second_symbol);
        mListener.onSearchingTimeLeftListener(textTimeLeft);
        mListener.onViewChangeListener(2);
        Mtd.db().child("CompanyRatio").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing or invalid ratio falls back to "0" so that later orders still carry a
                // value.
                if (!Mtd.isThisDsOk(snapshot) || !Mtd.isCompanyRatio(snapshot.getValue(CompanyRatio.class))) {
                    mCompanyRatio = new CompanyRatio();
                    mCompanyRatio.setRatio("0");
                } else {
                    mCompanyRatio = snapshot.getValue(CompanyRatio.class);
                }
                YalaBSearcherHP yalaBSearcher = new YalaBSearcherHP(yalaBInputs.branch, yalaBInputs.vehicle, mActivity);
                yalaBSearcher.run(new YalaBSearcherCallback() {
                    @Override
                    public void onQueue(List<NearbyDriver> listQueue) {
                        // The queue is saved before the destroyed check, so commitOrder and
                        // destroy later act on this search's drivers.
                        resetListQueue();
                        mListQueue.addAll(listQueue);
                        if (mIsDestroyed) {
                            destroy(mActivity.getString(R.string.search_ended), true);
                            return;
                        }
                        // A lost connection at this point ends the search before any call record
                        // is written.
                        if (!Mtd.isConnected(mActivity)) {
                            destroy(mActivity.getString(R.string.check_your_internet_connection), true);
                            return;
                        }
                        // The approval lists are emptied and the receiver registered again for
                        // each queue, so approvals from an earlier search are not counted.
                        mIsApproving = false;
                        initListApproval();
                        initListApprovalTried();
                        resumeApprovalReceiver();

                        // The key is generated locally by push(); an empty key ends the search
                        // with missid_info.
                        mCallId = Mtd.db().child("YalaCustomerCall").push().getKey();
                        if (TextUtils.isEmpty(mCallId)) {
                            destroy(mActivity.getString(R.string.missid_info), true);
                            return;
                        }
                        YalaCustomerCall customerCall = new YalaCustomerCall();
                        customerCall.setDate();
                        final String distance = yalaBInputs.distance;
                        // Drivers are called only after the call record is written, so the record
                        // exists before any push carrying this call id is sent.
                        Mtd.db().child("YalaCustomerCall").child(mCallId).setValue(customerCall).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                // The ratio is read again here, replacing the one loaded before
                                // the search, with the same "0" fallback.
                                Mtd.db().child("CompanyRatio").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (!Mtd.isThisDsOk(snapshot) || !Mtd.isCompanyRatio(snapshot.getValue(CompanyRatio.class))) {
                                            mCompanyRatio = new CompanyRatio();
                                            mCompanyRatio.setRatio("0");
                                        } else {
                                            mCompanyRatio = snapshot.getValue(CompanyRatio.class);
                                        }
                                        // One payload is built and attached to every called
                                        // driver; a JSONException ends the search with its
                                        // message.
                                        final JSONObject data = new JSONObject();
                                        try {
                                            data.put("ntf_type", "yala_customer_call");
                                            data.put("branch", yalaBInputs.branch.getName());
                                            data.put("call_id", mCallId);

                                            {
                                                /*sender*/
                                                data.put("restaurant", Auth.uID());
                                                data.put("sender_type", "store");
                                                data.put("sender_id", Auth.uID());
                                                data.put("store_name", Auth.uName());
                                            }
                                            data.put("branch_latlng", yalaBInputs.branch.getLatLng().getLat() + "," +
                                                    yalaBInputs.branch.getLatLng().getLng());
                                            {
                                                /*customer address*/
                                                if (null != yalaBInputs.customerLatLng && null == yalaBInputs.customerRegion && TextUtils.isEmpty(yalaBInputs.customerRegionName)) {

                                                    data.put("customer_address", Mtd.getFullAddress(yalaBInputs.customerLatLng, mActivity));
                                                } else if (null == yalaBInputs.customerLatLng && null != yalaBInputs.customerRegion && TextUtils.isEmpty(yalaBInputs.customerRegionName)) {

                                                    data.put("customer_address", yalaBInputs.customerRegion.getName());

                                                } else if (null == yalaBInputs.customerLatLng && null == yalaBInputs.customerRegion && !TextUtils.isEmpty(yalaBInputs.customerRegionName)) {

                                                    data.put("customer_address", yalaBInputs.customerRegionName);
                                                }
                                            }
                                            // Distance is sent only when present, which means a
                                            // map point was chosen, and is formatted by
                                            // Mtd.distanceFormatter first.
                                            if (!TextUtils.isEmpty(distance)) {

                                                data.put("distance", Mtd.distanceFormatter(Double.parseDouble(distance)));
                                            }

                                            data.put("deliveryPrice", (MoneyHP.strToStr(yalaBInputs.price)));
                                            data.put("orderType", "top_delivery_yala_customer");
                                            data.put("companyRatio", mCompanyRatio.getRatio());
                                            data.put("orderValue", yalaBInputs.orderValue);
                                            data.put("isBagRequired", yalaBInputs.isBagRequired);

                                            // areaName is added only when mMapAreas has a key for
                                            // the branch's area.
                                            if (mMapAreas.containsKey(yalaBInputs.branch.getArea())) {

                                                data.put("areaName", mMapAreas.get(yalaBInputs.branch.getArea()));
                                            }

                                        } catch (JSONException e) {
                                            destroy(e.getMessage(), true);
                                            return;
                                        }
                                        /*call drivers in batches; a null entry in the queue ends a batch and waits before the next one*/
                                        final List<NearbyDriver> listQueue = new ArrayList<>(mListQueue);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                int sec = 0;
                                                for (int i = 0; i < listQueue.size(); i++) {
                                                    // destroy stops further calls between drivers; tasks
                                                    // that have already started still run.
                                                    if (isDestroyed()) {
                                                        break;
                                                    }
                                                    NearbyDriver fence = listQueue.get(i);
                                                    if (null == fence) {
                                                        if (sec != 0) {
                                                            try {
                                                                Thread.sleep(Cst.FRACTION_BETWEEN_KILOS_CALLED);
                                                            } catch (InterruptedException ignore) {

                                                            }
                                                            sec = 0;
                                                        }
                                                        continue;
                                                    }
                                                    fence.setData(data);
                                                    // Each push runs in its own AsyncTask, so this loop
                                                    // waits only on the sleeps between batches.
                                                    new CallTask(fence).execute();
                                                    sec = 1;
                                                }
                                            }
                                        }).start();
                                        resetTimer();
                                        // Ticks every 1000 ms. m is the number of whole seconds
                                        // elapsed, and the label shows the seconds remaining. With
                                        // a duration of 40000 and l of 37000, m is 3 and the label
                                        // reads 37 followed by the seconds symbol.
                                        mTimer = new CountDownTimer(Cst.YALA_CUSTOMER_CALLING_DURATION, 1000) {
                                            @Override
                                            public void onTick(long l) {
                                                int m = (int) ((Cst.YALA_CUSTOMER_CALLING_DURATION - l) / 1000);
                                                mListener.onSearchingStepListener(m);
                                                String textTimeLeft = (l / 1000) + mActivity.getString(R.string.second_symbol);
                                                mListener.onSearchingTimeLeftListener(textTimeLeft);
                                            }

                                            @Override
                                            public void onFinish() {
                                                // Escalates to showBusy only while the search is
                                                // still live and has not crossed to A.
                                                if (!mIsDestroyed && !mIsCrossedToA) {
                                                    showBusy();
                                                }
                                            }
                                        };
                                        mTimer.start();
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        destroy(error.getMessage(), true);
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                destroy(e.getMessage(), true);
                            }
                        });
                    }

                    @Override
                    public void onPend() {
                        checkCrossBtoA();
                    }

                    @Override
                    public void onFailure(String message) {
                        // Once the search is destroyed, any failure text is replaced with
                        // search_ended.
                        if (mIsDestroyed) {
                            message = mActivity.getString(R.string.search_ended);
                        }
                        destroy(message, true);
                    }

                    @Override
                    public void onDestroyed() {
                        destroy(mActivity.getString(R.string.search_ended), true);
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                destroy(mActivity.getString(R.string.onFailure), true);
            }
        });
    }

    /**
     * Reads the YalaBPending config. When it is missing, invalid or disabled the retry path runs;
     * otherwise a driverless order is created.
     */
    private void showBusy() {
        Mtd.db().child("YalaBPending").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!Mtd.isThisDsOk(snapshot) || !Mtd.isYalaBPendingOk(snapshot.getValue(YalaBPending.class)) || !snapshot.getValue(YalaBPending.class).isEnabled()) {
                    retry();
                } else {
                    pend();
                }
            }

            // Records a busy event and notifies the admins. It then writes a potential order the
            // first time or, when one is already saved, goes straight to the retry view.
            private void retry() {
                setEventBusy();
                ntfAdminBusy();
                if (TextUtils.isEmpty(readCurrentYalaBInputs().potentialId)) {
                    Log.d(TAG, "setPotentialOrder");
                    setPotentialOrder();
                } else {
                    Log.d(TAG, "showRetry");
                    showRetry();
                }
            }

            // createOrder(null) takes commitOrder's driverless branch, which shows the message
            // view.
            private void pend() {
                Log.d(TAG, "pend");
                createOrder(null);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Passing null suppresses destroy's toast; the error goes to the listener instead.
                destroy(null, true);
                mListener.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Reads Config/CrossSearchBToA: a missing or false value goes to showBusy, and true starts
     * crossToA.
     */
    private void checkCrossBtoA() {
        Mtd.db().child("Config").child("CrossSearchBToA").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!Mtd.isThisDsOk(snapshot) || !snapshot.getValue(Boolean.class)) {
                    showBusy();
                } else {
                    crossToA();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                destroy(error.getMessage(), true);
            }
        });
    }

    /**
     * Falls back to the A searcher within Cst.CROSS_B_TO_A_RADIUS. A found driver goes straight to
     * createOrder with that id, skipping hireDriver's approval list; a pend returns to showBusy.
     */
    private void crossToA() {
        mIsCrossedToA = true;
        YalaBInputs yalaBInputs = readCurrentYalaBInputs();
        mSearcher = new YalaASearcherHP(yalaBInputs.branch, Cst.CROSS_B_TO_A_RADIUS, yalaBInputs.vehicle, Auth.getCurrentUser(), mActivity);
        mSearcher.run(new YalaASearcherCallback() {
            @Override
            public void onResult(NearbyDriver driver) {
                createOrder(driver.getId());
            }

            @Override
            public void onPend() {
                showBusy();
            }

            @Override
            public void onFailure(String message) {
                if (mIsDestroyed) {
                    message = mActivity.getString(R.string.search_ended);
                }
                destroy(message, true);
            }
        });
    }

    /**
     * Writes a driverless PotentialOrder. It carries the same branch, address, distance, price,
     * value and ratio fields as createOrder, but no order id or numeric id. The same batch merges
     * into the store's RestaurantsStatement, setting t to the server time. On success the id is
     * saved, so a later retry checks it in introYalaB and showBusy skips writing another.
     */
    private void setPotentialOrder() {
        if (mIsDestroyed) {
            destroy(mActivity.getString(R.string.search_ended), true);
            return;
        }
        final Order order = new Order();
        order.setDriverId("");
        final YalaBInputs yalaBInputs = readCurrentYalaBInputs();
        order.setBranchArea(yalaBInputs.branch.getArea());
        order.setStoreLatLng(yalaBInputs.branch.getLatLng());
        order.setStoreId(Auth.uID());
        order.setBranchId(yalaBInputs.branch.getId());
        order.setOrderType("branch");
        order.setLevel("shipping");
        order.setStatus("0");
        order.setBranchName(yalaBInputs.branch.getName());
        order.setVehicle(yalaBInputs.vehicle);
        order.setYalaType("1");

        // A map point takes precedence; a typed region name sets neither buyer field.
        if (null != yalaBInputs.customerLatLng) {
            order.setBuyerLatLng(Mtd.latLngToCm(yalaBInputs.customerLatLng));
        } else if (null != yalaBInputs.customerRegion) {
            order.setBuyerRegionId(yalaBInputs.customerRegion.getId());
        }
        if (!TextUtils.isEmpty(yalaBInputs.distance)) {
            order.setDistance(String.valueOf(yalaBInputs.distance));
        }
        order.setDeliveryPrice(String.valueOf(yalaBInputs.price));
        order.setOrderValue(String.valueOf(yalaBInputs.orderValue));
        // document().getId() generates an id locally without a read.
        final String potentialOrderId = Mtd.fs().collection("PotentialOrder").document().getId();
        if (TextUtils.isEmpty(potentialOrderId)) {
            destroy(mActivity.getString(R.string.empty_order_id), true);
            return;
        }
        order.setCompanyRatio(mCompanyRatio.getRatio());
        order.setRestaurantRankOff(false);
        final WriteBatch batch = Mtd.batch();
        batch.set(Mtd.fs().collection("PotentialOrder").document(potentialOrderId), order);
        Map<String, Object> map = new HashMap();
        map.put("name", Auth.uName());
        map.put("t", FieldValue.serverTimestamp());
        map.put("areaId", Auth.uArea());
        // The merge keeps any other fields already in the store's statement document.
        batch.set(Mtd.fs().collection("RestaurantsStatement").document(order.getStoreId()), map, SetOptions.merge());
        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                YalaBInputs yalaBInputs = readCurrentYalaBInputs();
                yalaBInputs.potentialId = potentialOrderId;
                writeCurrentYalaBInputs(yalaBInputs);
                String notificationTitle = mActivity.getString(R.string.top_delivery_order) + " (" + mActivity.getString(R.string.yala_distance) + ") (" + mActivity.getString(R.string.potenial) + ")";

                showRetry();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                destroy(e.getMessage(), true);
            }
        });
    }

    /**
     * Shows the retry card and edit link with the message hidden, switches to view 3, and ends the
     * search without a toast. commitOrder's driverless branch shows the opposite card and message
     * pair.
     */
    private void showRetry() {
        mHolderYalaBRetry.mCardRetry.setVisibility(View.VISIBLE);
        mHolderYalaBRetry.mTxtMessage.setVisibility(View.GONE);
        mHolderYalaBRetry.mTxtEdit.setVisibility(View.VISIBLE);
        mListener.onViewChangeListener(3);
        destroy(null, true);
    }

    /**
     * Writes a busy Event whose text names the store and branch. The commit result is not
     * observed, and an empty generated id only shows a toast.
     */
    private void setEventBusy() {
        final String eventId = Mtd.fs().collection("Event").document().getId();
        if (TextUtils.isEmpty(eventId)) {
            Mtd.toast(R.string.missid_info, mActivity);
            return;
        }
        Event event = new Event();

        event.setText(mActivity.getString(R.string.restaurant) + " : " + Auth.uName() + "\n" +
                mActivity.getString(R.string.branch) + " : " + (!TextUtils.isEmpty(mSearchedBranch) ? mSearchedBranch : mActivity.getString(R.string.no_name))
        );
        event.setRestaurant(Auth.uID());
        event.setType("EVENT_ID_YALA_CUSTOMER_BUSY");
        WriteBatch batch = Mtd.batch();
        batch.set(Mtd.fs().collection("Event").document(eventId), event);
        batch.commit();
    }

    /**
     * Sends a busy notification to the admin topic with the store name, the branch when known, the
     * phone and the saved price formatted by MoneyHP.ui.
     */
    private void ntfAdminBusy() {
        String notificationBody = mActivity.getString(R.string.restaurant) + " // " + Auth.uName() +
                (!TextUtils.isEmpty(mSearchedBranch) ? "\n" + mActivity.getString(R.string.branch) + " // " + mSearchedBranch : "") + "\n" +
                mActivity.getString(R.string.phone) + " // " + Auth.uPhone() + "\n" +
                mActivity.getString(R.string.delivery_price) + " // " + MoneyHP.ui(readCurrentYalaBInputs().price);
        FcmHP.Database.setNotification(mActivity.getString(R.string.busy_ntf_title), notificationBody,
                Ntf.ST_Type.yala_customer_busy.name(), "topic", null, FcmHP.TopicsHP.AdminTopics.ADMIN_NTFS_TOPDELIVERY_v2.name(), null);
    }

    /**
     * Cancelling the countdown when it is replaced or the search ends keeps onFinish from calling
     * showBusy for a finished search.
     */
    private void resetTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Shutdown shared by every path. It marks the search ended, shows the message if there is one,
     * drops the in-flight approval, unregisters the receiver, removes the call record, tells each
     * queued driver the call ended, and cancels the countdown. mCallId stays set until introYalaB,
     * so a second destroy repeats the removal and the notifications. Every caller in this class
     * passes true for ntfToSendCallEnd.
     */
    public void destroy(String message, boolean ntfToSendCallEnd) {
        // Set first, so the dispatch thread and pending callbacks see the end before the slower
        // steps run.
        mIsDestroyed = true;
        if (!TextUtils.isEmpty(message))
            Mtd.toast(message, mActivity);
        mIsApproving = false;
        pauseApprovalReceiver();
        if (!TextUtils.isEmpty(mCallId)) {
            Mtd.db().child("YalaCustomerCall").child(mCallId).removeValue();
            if (ntfToSendCallEnd) {
                for (NearbyDriver fence : mListQueue) {
                    if (null == fence) {
                        continue;
                    }
                    Map<String, Object> data = new HashMap();
                    data.put("call_id", mCallId);
                    FcmHP.Database.setNotification(null, null,
                            Ntf.ST_Type.yala_customer_call_ended.name(), "driver", fence.getId(), null, data);
                }
            }
        }
        resetTimer();
    }

    /**
     * Takes the first approver not yet tried, marks it as tried, and checks whether that driver
     * has an order at level shipping. A busy driver, or any later check in createOrder that fails,
     * releases mIsApproving and recurses to the next approver. With none left, it returns and
     * waits for the next broadcast. For approvals [D1, D2] where D1 is shipping, D1 is tried and
     * skipped and D2 goes to createOrder.
     */
    private void hireDriver() {
        if (mIsDestroyed) {
            destroy(mActivity.getString(R.string.search_ended), true);
            return;
        }
        // Another candidate is already being checked; this approval stays in mListApproval for the
        // next pass.
        if (mIsApproving) {
            return;
        }
        mIsApproving = true;
        String driverId = null;
        for (String approver : mListApproval) {
            if (mListApprovalTried.contains(approver)) {
                continue;
            }
            driverId = approver;
            mListApprovalTried.add(approver);
            break;
        }
        if (TextUtils.isEmpty(driverId)) {
            mIsApproving = false;
            return;
        }

        final String finalDriverId = driverId;
        Mtd.query("Order")
                .whereEqualTo("driverId", finalDriverId)
                .whereEqualTo("level", "shipping")
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshot) {
                if (Mtd.isQuery(documentSnapshot)) {
                    mIsApproving = false;
                    hireDriver();
                } else {
                    createOrder(finalDriverId);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                destroy(e.getMessage(), true);
            }
        });
    }

    /**
     * Builds the order from the saved inputs with the given driver id, or with null for a
     * driverless order. It gets a numeric id from NumericOrderIdHP, then commits. With a driver,
     * the batch also sets Driver_Order for that driver to a map of this order id to "0", and the
     * commit waits on the BookDriver and Driver_Order checks below.
     */
    private void createOrder(String driverId) {
        if (mIsDestroyed) {
            destroy(mActivity.getString(R.string.search_ended), true);
            return;
        }
        final Order order = new Order();
        order.setDriverId("");
        final YalaBInputs yalaBInputs = readCurrentYalaBInputs();
        order.setBranchArea(yalaBInputs.branch.getArea());
        order.setStoreLatLng(yalaBInputs.branch.getLatLng());
        order.setStoreId(Auth.uID());
        order.setBranchId(yalaBInputs.branch.getId());
        order.setOrderType("branch");
        order.setLevel("shipping");
        order.setStatus("0");
        order.setBranchName(yalaBInputs.branch.getName());
        order.setVehicle(yalaBInputs.vehicle);
        order.setYalaType("1");

        if (null != yalaBInputs.customerLatLng) {
            order.setBuyerLatLng(Mtd.latLngToCm(yalaBInputs.customerLatLng));
        } else if (null != yalaBInputs.customerRegion) {
            order.setBuyerRegionId(yalaBInputs.customerRegion.getId());
        }
        if (!TextUtils.isEmpty(yalaBInputs.distance)) {
            order.setDistance(String.valueOf(yalaBInputs.distance));
        }
        order.setDeliveryPrice(String.valueOf(yalaBInputs.price));
        order.setOrderValue(String.valueOf(yalaBInputs.orderValue));
        // Replaces the empty placeholder set above; null here marks a driverless order.
        order.setDriverId(driverId);

        final String orderId = Mtd.fs().collection("Order").document().getId();
        if (TextUtils.isEmpty(orderId)) {
            destroy(mActivity.getString(R.string.empty_order_id), true);
            return;
        }
        order.setOrderId(orderId);
        order.setCompanyRatio(mCompanyRatio.getRatio());
        order.setRestaurantRankOff(false);

        // The numeric id is fetched before anything is written; if it fails, the search ends.
        new NumericOrderIdHP(order.getOrderId(), new NumericOrderIdCallback() {
            @Override
            public void onSuccess(String numericOrderId) {
                order.setNumericOrderId(numericOrderId);

                final WriteBatch batch = Mtd.batch();
                batch.set(Mtd.fs().collection("Order").document(orderId), order);
                if (!TextUtils.isEmpty(order.getDriverId())) {
                    Map<String, Object> driverOrder = new HashMap();
                    driverOrder.put(order.getOrderId(), "0");
                    batch.set(Mtd.fs().collection("Driver_Order").document(driverId), driverOrder);

                    /*check that the driver is booked for this store and has no order yet*/
                    Mtd.db().child("BookDriver").child(order.getDriverId()).get()
                            .addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                                @Override
                                public void onSuccess(DataSnapshot snapshot) {
                                    // The driver must be booked for this store's user id; a
                                    // missing or different value moves on to the next approver.
                                    if (Mtd.isThisDsOk(snapshot)) {
                                        String result = snapshot.getValue().toString();
                                        if (!TextUtils.isEmpty(result) && result.equals(Auth.uID())) {
                                            Mtd.fs().collection("Driver_Order").document(order.getDriverId()).get()
                                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                        @Override
                                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                            // An existing Driver_Order document means the driver
                                                            // already holds an order, so the next approver is
                                                            // tried.
                                                            if (Mtd.isDoc(documentSnapshot)) {
                                                                mIsApproving = false;
                                                                hireDriver();
                                                            } else {
                                                                // BookDriver is read again just before committing,
                                                                // so a booking that changed during the Driver_Order
                                                                // read sends the search on to the next approver.
                                                                Mtd.db().child("BookDriver").child(order.getDriverId()).get()
                                                                        .addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                                                                            @Override
                                                                            public void onSuccess(DataSnapshot snapshot) {
                                                                                if (Mtd.isThisDsOk(snapshot)) {
                                                                                    String result = snapshot.getValue().toString();
                                                                                    if (!TextUtils.isEmpty(result) && result.equals(Auth.uID())) {
                                                                                        commitOrder(batch, order);
                                                                                    } else {
                                                                                        mIsApproving = false;
                                                                                        hireDriver();
                                                                                    }
                                                                                } else {
                                                                                    mIsApproving = false;
                                                                                    hireDriver();
                                                                                }
                                                                            }
                                                                        }).addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {
                                                                        destroy(e.getMessage(), true);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    destroy(e.getMessage(), true);
                                                }
                                            });
                                        } else {
                                            mIsApproving = false;
                                            hireDriver();
                                        }
                                    } else {
                                        mIsApproving = false;
                                        hireDriver();
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            destroy(e.getMessage(), true);
                        }
                    });
                } else {
                    // A driverless order needs no driver checks and is committed directly.
                    commitOrder(batch, order);
                }
            }

            @Override
            public void onFailure(String message) {
                destroy(message, true);
            }
        }).run();
    }

    /**
     * Adds a merge into the store's RestaurantsStatement, setting b to the server time, and
     * commits it with the order in one batch. On success, a driver order notifies the hired driver
     * and the other queued drivers, then looks up the driver's name; a driverless order shows the
     * message view. In both cases mListenerCalcOrders runs right after the commit, before the name
     * lookup finishes.
     */
    private void commitOrder(WriteBatch batch, final Order order) {
        Map<String, Object> map = new HashMap();
        map.put("name", Auth.uName());
        map.put("b", FieldValue.serverTimestamp());
        map.put("areaId", Auth.uArea());
        batch.set(Mtd.fs().collection("RestaurantsStatement").document(order.getStoreId()), map, SetOptions.merge());
        batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if (!TextUtils.isEmpty(order.getDriverId())) {
                            ntfDriver(order.getDriverId(), order.getOrderId());
                            if (null != mListQueue && mListQueue.size() > 0) {
                                ntfDriversNotHired(order.getDriverId());
                            }
                            Mtd.db().child("Captain").child(order.getDriverId()).child("name")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                                            // The listener hears of the order, and the inputs are
                                            // reset, only when the driver's name exists and is
                                            // non-empty; destroy runs in every case.
                                            if (Mtd.isThisDsOk(snapshot)) {

                                                String driverName = snapshot.getValue().toString();

                                                if (!TextUtils.isEmpty(driverName)) {

                                                    String notificationTitle = mActivity.getString(R.string.top_delivery_order) + " (" + mActivity.getString(R.string.yala_distance) + ")";
                                                    mListener.onOrderCreatedListener(order, readCurrentYalaBInputs().branch.getName(), driverName);
                                                    resetInputs();
                                                }
                                            }
                                            destroy(null, true);
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                            mListener.onFailure(error.getMessage());
                                            destroy(null, true);
                                        }
                                    });
                        } else {
                            // Driverless outcome: the message is shown with the retry card hidden,
                            // then view 3, a reset of the inputs and the end of the search.
                            mHolderYalaBRetry.mCardRetry.setVisibility(View.GONE);
                            mHolderYalaBRetry.mTxtMessage.setVisibility(View.VISIBLE);
                            mHolderYalaBRetry.mTxtEdit.setVisibility(View.VISIBLE);
                            mListener.onViewChangeListener(3);
                            resetInputs();
                            destroy(null, true);
                        }
                        if (null != mListenerCalcOrders) {
                            mListenerCalcOrders.onListener();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                destroy(e.getMessage(), true);
            }
        });
    }

    /**
     * Tells every non-null queued driver except the hired one that another driver was hired, with
     * this call's id.
     */
    private void ntfDriversNotHired(String hiredDriverId) {
        Map<String, Object> data = new HashMap();
        data.put("call_id", mCallId);
        data.put("message", mActivity.getString(R.string.another_driver_was_hired));
        for (NearbyDriver fence : mListQueue) {
            if (null == fence || hiredDriverId.equals(fence.getId())) {
                continue;
            }
            FcmHP.Database.setNotification(null, null,
                    Ntf.ST_Type.yala_customer_another_driver_hired.name(), "driver", fence.getId(), null, data);
        }
    }

    /**
     * Sends the hired driver a new_order notification carrying the order id.
     */
    private void ntfDriver(String driverId, String orderId) {
        Map<String, Object> data = new HashMap();
        data.put("order_id", orderId);
        FcmHP.Database.setNotification(null, null,
                Ntf.ST_Type.new_order.name(), "driver", driverId, null, data);
    }

    /**
     * Receives the local "yala_customer_approval" broadcasts registered in resumeApprovalReceiver.
     * Both the driverId and call_id extras are required, and a call id other than mCallId is
     * ignored without a toast. Each accepted approval is appended, even a repeat, and hireDriver
     * is started. A driver who approves twice appears twice but is skipped the second time,
     * because it is already in mListApprovalTried.
     */
    public class ApprovalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                Log.e("MYLOG", "bh 2");
                return;
            }
            Log.e("MYLOG", "bh 3");
            String driverId = intent.getStringExtra("driverId");
            String callId = intent.getStringExtra("call_id");
            if (TextUtils.isEmpty(driverId) || TextUtils.isEmpty(callId)) {
                Mtd.toast(R.string.missid_info, mActivity);
                return;
            }
            Log.e("MYLOG", "bh 4");
            if (!callId.equals(mCallId)) {
                return;
            }
            Log.e("MYLOG", "bh 5");
            mListApproval.add(driverId);
            hireDriver();
        }
    }

    /**
     * Sends one push request for one queued driver off the main thread, to the URL in the
     * store.fcm_url system property or its default. The body holds the driver's token as to, the
     * shared payload with receiver_id added as data, and high priority.
     */
    public class CallTask extends AsyncTask<Void, Void, Void> {

        private NearbyDriver driver;

        public CallTask(NearbyDriver driver) {
            this.driver = driver;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpClient httpClient = HttpClientBuilder.create().build();
                HttpPost httpPost = new HttpPost(System.getProperty("store.fcm_url", "https://fcm.googleapis.com/fcm/send"));
                httpPost.setHeader("Content-type", "application/json");
                httpPost.setHeader("Authorization", "key=YOUR_FCM_SERVER_KEY");

                final JSONObject jsonPross = new JSONObject();
                jsonPross.put("to", driver.getToken());

                driver.getData().put("receiver_id", driver.getId());
                jsonPross.put("data", driver.getData());
                jsonPross.put("priority", "high");
                StringEntity stringEntity = new StringEntity(jsonPross.toString(), "UTF-8");
                httpPost.setEntity(stringEntity);
                HttpResponse httpRes = httpClient.execute(httpPost);
                // Only status 200 counts as sent. The failure toast names the driver and goes
                // through Mtd.toastThread, since this runs off the UI thread.
                if (httpRes.getStatusLine().getStatusCode() != 200) {
                    Mtd.toastThread(mActivity.getString(R.string.failed_call_driver) + " (" + driver.getName() + ")", mActivity);
                } else {
                    Log.v("MYLOG", "Called" + " - " + driver.getName() + " - " + driver.getId() + " - " + driver.getToken() + " - " + driver.getData().get("receiver_id"));
                }
            } catch (JSONException | IOException e) {
                Mtd.toastThread("a0: " + e.getMessage(), mActivity);
            } catch (Exception e0) {
                Mtd.toastThread("a00: " + e0.getMessage(), mActivity);
            }
            return null;
        }
    }

    /**
     * Clears the list in place when it exists, so the same list object carries over between
     * searches; the dispatch thread works on its own copy.
     */
    private void resetListQueue() {
        if (null != mListQueue) {
            mListQueue.clear();
            return;
        }
        mListQueue = new ArrayList();
    }

    /**
     * Emptied for each new queue and call id, together with the tried list, so earlier approvals
     * do not reach hireDriver.
     */
    private void initListApproval() {
        if (null != mListApproval) {
            mListApproval.clear();
            return;
        }
        mListApproval = new ArrayList();
    }

    private void initListApprovalTried() {
        if (null != mListApprovalTried) {
            mListApprovalTried.clear();
            return;
        }
        mListApprovalTried = new ArrayList();
    }

    /**
     * Fills the input views from the saved record. A saved branch missing from mListBranch is
     * cleared and replaced by the default selection, and with exactly one branch its label is
     * hidden. The address label is set only for a map point or a picked region, and the fee field
     * is enabled only for a picked region; the other views follow the saved fields.
     */
    public void showInputs() {
        YalaBInputs yalaBInputs = readCurrentYalaBInputs();
        if (null == yalaBInputs) {
            return;
        }
        if (null != yalaBInputs.branch) {
            boolean found = false;
            for (Branch branch : mListBranch) {
                if (!branch.getId().equals(yalaBInputs.branch.getId())) {
                    continue;
                }
                if (mListBranch.size() == 1) {
                    mHolderYalaBInputs.mTxtBranch.setVisibility(View.GONE);
                } else {
                    mHolderYalaBInputs.mTxtBranch.setVisibility(View.VISIBLE);
                    mHolderYalaBInputs.mTxtBranch.setText(yalaBInputs.branch.getName());
                }
                found = true;
                break;
            }
            if (!found) {
                yalaBInputs.branch = null;
                writeCurrentYalaBInputs(yalaBInputs);
                conShowSelectedBranch();
            }
        } else {
            conShowSelectedBranch();
        }
        if (null != yalaBInputs.customerLatLng && null == yalaBInputs.customerRegion) {
            mHolderYalaBInputs.mTxtCustomerAddress.setText(Mtd.getFullAddress(yalaBInputs.customerLatLng, mActivity));
        } else if (null == yalaBInputs.customerLatLng && null != yalaBInputs.customerRegion) {
            mHolderYalaBInputs.mTxtCustomerAddress.setText(yalaBInputs.customerRegion.getName());
        }
        if (!TextUtils.isEmpty(yalaBInputs.price)) {
            mHolderYalaBInputs.mEdtDeliveryFees.setText(MoneyHP.toString(readCurrentYalaBInputs().price));
        } else {
            mHolderYalaBInputs.mEdtDeliveryFees.setText("");
        }
        if (null == yalaBInputs.customerLatLng && null != yalaBInputs.customerRegion) {
            mHolderYalaBInputs.mEdtDeliveryFees.setEnabled(true);
        }
        if (!TextUtils.isEmpty(yalaBInputs.distance)) {
            mHolderYalaBInputs.mTxtDistance.setVisibility(View.VISIBLE);
            mHolderYalaBInputs.mTxtDistance.setText(Mtd.distanceUI(yalaBInputs.distance));
        } else {
            mHolderYalaBInputs.mTxtDistance.setText("");
            mHolderYalaBInputs.mTxtDistance.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(yalaBInputs.orderValue)) {
            mHolderYalaBInputs.mEdtOrderValue.setText(yalaBInputs.orderValue);
        } else {
            mHolderYalaBInputs.mEdtOrderValue.setText("");
        }
        if (!TextUtils.isEmpty(yalaBInputs.vehicle)) {
            // Three vehicle codes map to labels; any other non-empty code leaves the label
            // unchanged.
            if (yalaBInputs.vehicle.equals("all")) {
                mHolderYalaBInputs.mTxtVehicle.setText(mActivity.getString(R.string.car_or_bike));
            } else if (yalaBInputs.vehicle.equals("car")) {
                mHolderYalaBInputs.mTxtVehicle.setText(mActivity.getString(R.string.car));
            } else if (yalaBInputs.vehicle.equals("bike")) {
                mHolderYalaBInputs.mTxtVehicle.setText(mActivity.getString(R.string.bike));
            }
        } else {
            mHolderYalaBInputs.mTxtVehicle.setText("");
        }
        mHolderYalaBInputs.mBoxBag.setChecked(yalaBInputs.isBagRequired);
    }

    /**
     * With a single branch, that branch is selected without dropping the potential id and its
     * label is hidden; otherwise the label is shown empty for a manual pick.
     */
    private void conShowSelectedBranch() {
        if (mListBranch.size() == 1) {
            selectBranch(0, false);
            mHolderYalaBInputs.mTxtBranch.setVisibility(View.GONE);
        } else {
            mHolderYalaBInputs.mTxtBranch.setVisibility(View.VISIBLE);
            mHolderYalaBInputs.mTxtBranch.setText("");
        }
    }

    /**
     * Clears the distance and fee. Then, for a map point with a branch, it reads DrivingPrice and
     * the driving distance to compute the fee. Without a branch or address it only dismisses the
     * loading indicator and shows the sheet again if asked; for a picked or typed region nothing
     * more runs, and the fee is typed by hand.
     */
    private void calcInputs(boolean removePotential) {
        resetCalc(removePotential);
        if (null == readCurrentYalaBInputs().branch || (null == readCurrentYalaBInputs().customerLatLng &&
                (null == readCurrentYalaBInputs().customerRegion && TextUtils.isEmpty(readCurrentYalaBInputs().customerRegionName)))) {
            Mtd.dismissLoading();
            if (mIsReshowYalaSheet) {
                mShowSheetYalaListener.onShow();
            }
            return;
        }
        if (null != readCurrentYalaBInputs().customerLatLng) {
            Mtd.db().child("DrivingPrice").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (Mtd.isThisDsOk(snapshot)) {
                        final DrivingPrice drivingPrice = snapshot.getValue(DrivingPrice.class);
                        if (Mtd.isDrivingPrice(drivingPrice)) {
                            DirectionsHP.getDistance(Mtd.cmToLatLng(readCurrentYalaBInputs().branch.getLatLng()), readCurrentYalaBInputs().customerLatLng, "driving", mActivity, new IFaceDouble() {
                                @Override
                                public void onSuccess(double data) {
                                    double distance = data / Cst.KILO_METRE_IN_METRES;
                                    // The fee is the standard price plus the kilometres times the
                                    // per-kilo rate. With standard "2", kilo "0.5" and a distance
                                    // of 4.5, the price is 2 + 2.25 = 4.25. The distance is saved
                                    // unrounded.
                                    String price1 = String.valueOf(MoneyHP.strToNum(drivingPrice.getStandard()) + (distance * MoneyHP.strToNum(drivingPrice.getKilo())));
                                    // The sum goes through MoneyHP.strToNum again before it is
                                    // saved.
                                    final double price = MoneyHP.strToNum(price1);

                                    YalaBInputs yalaBInputs = readCurrentYalaBInputs();
                                    yalaBInputs.distance = String.valueOf(distance);
                                    yalaBInputs.price = String.valueOf(price);
                                    writeCurrentYalaBInputs(yalaBInputs);

                                    mHolderYalaBInputs.mTxtDistance.setText(Mtd.distanceUI(Mtd.distanceFormatter(Double.parseDouble(readCurrentYalaBInputs().distance))));
                                    mHolderYalaBInputs.mTxtDistance.setVisibility(View.VISIBLE);
                                    mHolderYalaBInputs.mEdtDeliveryFees.setText((MoneyHP.toString(readCurrentYalaBInputs().price)));
                                    // Locked because the price comes from the distance; for a map
                                    // point the fee watcher would not save an edit anyway.
                                    mHolderYalaBInputs.mEdtDeliveryFees.setEnabled(false);
                                    if (mIsReshowYalaSheet) {
                                        mShowSheetYalaListener.onShow();
                                    }
                                    Mtd.dismissLoading();
                                }

                                @Override
                                public void onFailure(String message) {
                                    Mtd.toast(message, mActivity);
                                    Mtd.dismissLoading();
                                }

                                @Override
                                public void onEmpty() {
                                    Mtd.toast(R.string.missid_info, mActivity);
                                    Mtd.dismissLoading();
                                }
                            });
                        } else {
                            // Missing or invalid DrivingPrice data stops the calculation with
                            // missid_info.
                            Mtd.toast(R.string.missid_info, mActivity);
                            Mtd.dismissLoading();
                        }
                    } else {
                        Mtd.toast(R.string.missid_info, mActivity);
                        Mtd.dismissLoading();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Mtd.toast(error.getMessage(), mActivity);
                    Mtd.dismissLoading();
                }
            });
        }
    }

    /**
     * Clears the distance and fee in the views and in the record and re-enables the fee field;
     * removePotential also drops the saved potential id.
     */
    private void resetCalc(boolean removePotential) {
        mHolderYalaBInputs.mTxtDistance.setText("");
        mHolderYalaBInputs.mTxtDistance.setVisibility(View.GONE);
        mHolderYalaBInputs.mEdtDeliveryFees.setText("");
        mHolderYalaBInputs.mEdtDeliveryFees.setEnabled(true);
        YalaBInputs yalaBInputs = readCurrentYalaBInputs();
        yalaBInputs.distance = null;
        yalaBInputs.price = null;
        writeCurrentYalaBInputs(yalaBInputs);
        if (removePotential) {
            removePotential();
        }
    }

    /**
     * Forwards a picker result to the locating sheet, which exists only after
     * clickedAddressByLocation has run once.
     */
    public void takeCustomerAddress(ActivityResult r) {
        mSheetLocating.takeCustomerAddress(r);
    }

    /**
     * Unregisters the current receiver, if any, so approvals stop reaching hireDriver after
     * destroy.
     */
    private void pauseApprovalReceiver() {
        if (null != mReceiverApproval) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiverApproval);
        }
        mReceiverApproval = null;
        Log.e("MYLOG", "bh pause appr");
    }

    /**
     * Unregisters first, so at most one receiver is registered at a time.
     */
    private void resumeApprovalReceiver() {
        pauseApprovalReceiver();
        mReceiverApproval = new ApprovalReceiver();
        IntentFilter intentfilter = new IntentFilter("yala_customer_approval");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiverApproval, intentfilter);
        Log.e("MYLOG", "bh resume appr");
    }

    /**
     * Polled by the dispatch thread in onQueue between drivers.
     */
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * Called after each committed order, with or without a driver.
     */
    public void setListenerCalcOrders(DoListener listenerCalcOrders) {
        mListenerCalcOrders = listenerCalcOrders;
    }

    /**
     * Ends a running search from outside without a toast, still removing the call record and
     * notifying the queued drivers.
     */
    public void stopYalaB() {
        destroy(null, true);
    }
}
