/*
 * Picks a delivery driver for a branch by chaining asynchronous Firebase lookups and reporting
 * through a YalaASearcherCallback as onResult, onPend or onFailure. run loads the tie settings and
 * the current user's excluded driver ids, then one or two GeoFire radius queries around the branch
 * collect nearby driver ids into mGotList. filterGotList walks that list one driver at a time, and
 * each lookup's callback starts the next step, so only one driver is checked at a time; survivors
 * go to mAvailList. A shuffled priority list may pick a driver at once; otherwise filterAvailList
 * ranks drivers by server-time day window, distance band and last-order date, and nextSortedDriver
 * hands them out in that order.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.CaptainLastOrder;
import com.braretor.store.fbmodel.CaptainUptime;
import com.braretor.store.fbmodel.Tie;
import com.braretor.store.fbmodel.User;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.Callback;
import com.braretor.store.iface.ServerTimeCallback;
import com.braretor.store.iface.YalaASearcherCallback;
import com.braretor.store.localmodel.NearbyDriver;
import com.braretor.store.ntf.FcmHP;
import com.braretor.store.ntf.Token;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class YalaASearcherHP {
    private static final String TAG = "YalaASearcherHP_LOG";
    /**
     * Tie settings loaded in run; filterGotList applies the tie rules only when this is non-null
     * and enabled.
     */
    private Tie mTieSystem;
    private final User mRestaurant;
    /**
     * Driver ids read from DistributeDriver/<current user id>; any GeoFire key in this list is
     * never added to mGotList.
     */
    private List<String> mListPreventedDrivers;
    private Activity mActivity;
    private Branch mBranch;
    private double mRadius;
    private String mVehicle;
    private GeoFire mCarGeoFire, mVanGeoFire; // DO NOT SET NULL
    private GeoQuery mGeoQuery;
    /**
     * Every driver found by the radius queries; for "all" it holds the car results followed by the
     * van results. mGotIndex is the position filterGotList is checking, starting at -1 so the
     * first pre-increment reaches 0.
     */
    private List<NearbyDriver> mGotList;
    private int mGotIndex;
    /**
     * Drivers that passed every check in filterGotList, each with its name, last-order date and
     * push token set.
     */
    private List<NearbyDriver> mAvailList;
    /**
     * Final ranked order built by filterAvailList; mIndexSortedDriver points at the driver last
     * handed to the callback and starts at -1.
     */
    private List<NearbyDriver> mListSortedDrivers;
    private int mIndexSortedDriver;
    /**
     * Set on each run call; every asynchronous branch reports through it, so run must be called
     * before anything else.
     */
    private YalaASearcherCallback mCallback;

    /**
     * Only stores the inputs and creates the two GeoFire handles; no lookup starts until run is
     * called. radius is passed unchanged to GeoFire.queryAtLocation.
     */
    public YalaASearcherHP(Branch branch, double radius, String vehicle, User restaurant, Activity activity) {
        mVehicle = vehicle;
        mRestaurant = restaurant;
        mActivity = activity;
        mBranch = branch;
        mCarGeoFire = new GeoFire(Mtd.db().child("Car_Location"));
        mVanGeoFire = new GeoFire(Mtd.db().child("Van_Location"));
        mRadius = radius;
    }

    /**
     * Starts the whole pipeline. Nothing is returned: the outcome arrives later as exactly one
     * callback unless a lookup never answers.
     */
    public void run(YalaASearcherCallback searcherCallback) {
        mCallback = searcherCallback;
        // A branch that fails the Mtd check ends the search at once, before any database access.
        if (!Mtd.isThisBranchOk(mBranch)) {
            mCallback.onFailure(mActivity.getString(R.string.missid_info));
            return;
        }
        // Tie settings must be in mTieSystem before any driver is filtered, so the
        // prevented-driver load is started only from this listener.
        Tie.Database.get(new Tie.Database.Listener() {
            @Override
            public void onListen(Tie tie) {
                mTieSystem = tie;
                loadPreventedDrivers();
            }
        });
    }

    /**
     * Reads the excluded driver ids once, then starts the geo search. The search begins only after
     * this read, because onKeyEntered checks mListPreventedDrivers.
     */
    private void loadPreventedDrivers() {
        // Emptied first so a repeated run does not keep ids from an earlier call.
        resetPreventedDriversIdList();
        // A single-value read, so later changes to this node do not restart the search.
        Mtd.db().child("DistributeDriver").child(Auth.uID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapDistributeDriver) {
                // A snapshot or child that fails the Mtd check, or has an empty key, is skipped
                // rather than failing the run; an empty or missing node leaves the list empty and
                // every driver eligible.
                if (Mtd.isThisDsOk(snapDistributeDriver)) {
                    for (DataSnapshot snapPreventedDriver : snapDistributeDriver.getChildren()) {
                        if (Mtd.isThisDsOk(snapPreventedDriver)) {
                            if (!TextUtils.isEmpty(snapPreventedDriver.getKey())) {
                                mListPreventedDrivers.add(snapPreventedDriver.getKey());
                            }
                        }
                    }
                }
                // Called whether or not any ids were found.
                search();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read ends the run with the database message; no search starts.
                mCallback.onFailure(databaseError.getMessage());
            }
        });
    }

    /**
     * Picks the GeoFire node by mVehicle. "all" and "car" start with the car query, "bike" uses
     * only the van query, and any other value ends in onFailure.
     */
    private void search() {
        // Detaching the previous query stops its events from adding drivers to the list that is
        // about to be cleared.
        resetGeoQuery();
        resetGotList();
        if (mVehicle.equals("all") || mVehicle.equals("car")) {
            queryCars();
        } else if (mVehicle.equals("bike")) {
            queryVans();
        } else {
            mCallback.onFailure(mActivity.getString(R.string.wrong_data));
        }
    }

    /**
     * Clears the existing list in place, or creates it on first use; resetGotList and
     * resetAvailList follow the same pattern.
     */
    private void resetPreventedDriversIdList() {
        if (mListPreventedDrivers != null) {
            mListPreventedDrivers.clear();
        } else {
            mListPreventedDrivers = new ArrayList<>();
        }
    }

    private void resetGotList() {
        if (mGotList != null) {
            mGotList.clear();
        } else {
            mGotList = new ArrayList<>();
        }
    }

    /**
     * Detaches every listener and drops the query so a new one can replace it.
     */
    private void resetGeoQuery() {
        if (mGeoQuery != null) {
            mGeoQuery.removeAllListeners();
            mGeoQuery = null;
        }
    }

    private void resetAvailList() {
        if (mAvailList != null) {
            mAvailList.clear();
        } else {
            mAvailList = new ArrayList<>();
        }
    }
    /**
     * Runs the car radius query around the branch position and gathers matching keys into mGotList
     * until GeoFire reports the query ready.
     */
    private void queryCars() {
        mGeoQuery = mCarGeoFire.queryAtLocation(new GeoLocation(mBranch.getLatLng().getLat()
                , mBranch.getLatLng().getLng()), mRadius);
        // The query is new, so this only makes sure nothing but the listener below receives
        // events.
        mGeoQuery.removeAllListeners();
        mGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String carId, GeoLocation carGeoLocation) {
                // Keys with an empty id or no location are ignored, as are ids in
                // mListPreventedDrivers.
                if (!TextUtils.isEmpty(carId) && carGeoLocation != null) {
                    if (!mListPreventedDrivers.contains(carId)) {
                        NearbyDriver nearbyDriver = new NearbyDriver();
                        nearbyDriver.setId(carId);
                        // Car results are tagged "small" and van results "big"; filterGotList only
                        // needs a non-empty type.
                        nearbyDriver.setType("small");
                        nearbyDriver.setGeoLocation(carGeoLocation);
                        mGotList.add(nearbyDriver);
                    }
                }
            }

            @Override
            public void onKeyExited(String s) {
            }

            @Override
            public void onKeyMoved(String s, GeoLocation geoLocation) {
            }

            @Override
            public void onGeoQueryReady() {
                // After the first load, listeners are removed so later entries or moves cannot
                // change mGotList while it is filtered.
                mGeoQuery.removeAllListeners();
                // For "all" the van query runs next and adds to the same mGotList, because queryVans
                // does not clear it. Only "car" goes straight to filtering.
                if (mVehicle.equals("all") || mVehicle.equals("bike")) {
                    queryVans();
                } else if (mVehicle.equals("car")) {
                    if (mGotList.size() > 0) {
                        resetAvailList();
                        // Filtering starts from an empty available list and index -1, since
                        // filterGotList increments before reading.
                        mGotIndex = -1;
                        filterGotList();
                    } else {
                        // No eligible driver inside the radius is reported as pending, not as
                        // failure.
                        mCallback.onPend();
                    }
                } else {
                    mCallback.onFailure(mActivity.getString(R.string.wrong_data));
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                // A query error stops listening and ends the run with the error message.
                mGeoQuery.removeAllListeners();
                mCallback.onFailure(error.getMessage());
            }
        });
    }
    /**
     * Same as queryCars but on Van_Location. It is always the last query, so its ready handler starts
     * filtering whatever mGotList holds, including car results for "all".
     */
    private void queryVans() {
        mGeoQuery = mVanGeoFire.queryAtLocation(new GeoLocation(mBranch.getLatLng().getLat()
                , mBranch.getLatLng().getLng()), mRadius);
        mGeoQuery.removeAllListeners();
        mGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String carId, GeoLocation carGeoLocation) {
                if (!TextUtils.isEmpty(carId) && carGeoLocation != null) {
                    if (!mListPreventedDrivers.contains(carId)) {
                        NearbyDriver nearbyDriver = new NearbyDriver();
                        nearbyDriver.setId(carId);
                        nearbyDriver.setType("big");
                        nearbyDriver.setGeoLocation(carGeoLocation);
                        mGotList.add(nearbyDriver);
                    }
                }
            }

            @Override
            public void onKeyExited(String s) {
            }

            @Override
            public void onKeyMoved(String s, GeoLocation geoLocation) {
            }

            @Override
            public void onGeoQueryReady() {
                // Detaches once the initial results are in, so the filtered list is fixed from
                // here on.
                mGeoQuery.removeAllListeners();
                // For "all", a non-empty list here may hold only car drivers; pending is reported
                // only when both queries found nobody.
                if (mGotList.size() > 0) {
                    resetAvailList();
                    mGotIndex = -1;
                    filterGotList();
                } else {
                    mCallback.onPend();
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                mGeoQuery.removeAllListeners();
                mCallback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Checks mGotList[mGotIndex] and moves on by calling itself again from the last callback of
     * each check, so the list is walked in order, one driver at a time. A rejected driver calls
     * filterGotList again; a lookup error calls onFailure and stops the walk. When the index
     * passes the end, the priority list or filterAvailList decides the result.
     */
    private void filterGotList() {
        ++mGotIndex;
        // With 3 drivers, indexes 0, 1 and 2 are checked; the fourth call gets index 3 > 2 and
        // moves on to the final choice.
        if (mGotIndex > mGotList.size() - 1) {
            // If no driver passed every check, the search reports pending instead of reading the
            // priority list.
            if (mAvailList.size() > 0) {
                Mtd.fs().collection("PriorityDrivers")
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot querySnapshot) {
                                // The whole PriorityDrivers collection is read and only document
                                // ids are used; a result that fails the Mtd check falls through to
                                // the normal ranking.
                                if (Mtd.isQuery(querySnapshot)) {
                                    List<String> priorityDriverIdList = new ArrayList<>();
                                    for (DocumentSnapshot priorityDriverDoc : querySnapshot.getDocuments()) {
                                        if (Mtd.isDoc(priorityDriverDoc)) {
                                            priorityDriverIdList.add(priorityDriverDoc.getId());
                                        }
                                    }
                                    if (priorityDriverIdList.size() > 0) {
                                        // Shuffling means that when several priority drivers are
                                        // available, each search may pick a different one.
                                        Collections.shuffle(priorityDriverIdList);
                                        for (String priorityDriverId : priorityDriverIdList) {
                                            for (NearbyDriver availDriver : mAvailList) {
                                                if (priorityDriverId.equals(availDriver.getId())) {
                                                    // The first shuffled priority id found in mAvailList
                                                    // is returned at once, skipping the day, distance
                                                    // and date ranking; it is the only ranked driver, so
                                                    // a next call reports pending.
                                                    initSortedDriver();
                                                    mListSortedDrivers.add(availDriver);
                                                    mIndexSortedDriver = -1;
                                                    nextSortedDriver();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached when the query failed the check, had no usable ids, or
                                // none of them is in mAvailList.
                                filterAvailList();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                mCallback.onFailure(e.getMessage());
                            }
                        });
            } else {
                // Every candidate was rejected, so nobody can be offered.
                mCallback.onPend();
            }
        } else {
            // get(mGotIndex) is within bounds here because the end case was handled above.
            NearbyDriver driver = mGotList.get(mGotIndex);
            Log.d(TAG, "filterGotList.driverId = " + driver.getId());
            // Entries without location, id or type are skipped; location is needed later for the
            // distance band.
            if (driver != null && driver.getGeoLocation() != null && !TextUtils.isEmpty(driver.getId()) && !TextUtils.isEmpty(driver.getType())) {
                // Any Driver_Order document for this id counts as an active order and rejects the
                // driver.
                Mtd.fs().collection("Driver_Order").document(driver.getId()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot doc) {
                        if (Mtd.isDoc(doc)) { //captain is busy
                            Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", is Busy");
                            filterGotList();
                        } else { //captain is not busy
                            Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", not Busy");
                            // Reads the driver's profile from Captain/<id> once to check
                            // eligibility.
                            Mtd.db().child("Captain").child(driver.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    // A missing profile, or a branch with no area, rejects this
                                    // driver only, not the whole search.
                                    if (Mtd.isThisDsOk(snapshot) && mBranch != null && !TextUtils.isEmpty(mBranch.getArea())) {
                                        Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", a");
                                        User dUser = snapshot.getValue(User.class);
                                        // The driver must not be blocked, must have category "A",
                                        // and must have an area equal to the branch area or "all".
                                        // Example: branch area "north" accepts drivers with
                                        // "north" or "all" and rejects "south".
                                        if (dUser != null && !dUser.isBlock() && !TextUtils.isEmpty(dUser.getCategory())
                                                && dUser.getCategory().equals("A") && !TextUtils.isEmpty(dUser.getArea())
                                                && (dUser.getArea().equals(mBranch.getArea()) || dUser.getArea().equals("all"))) {
                                            // With tie mode disabled or not loaded, tied and
                                            // untied drivers are treated alike.
                                            if (mTieSystem != null && mTieSystem.isEnabled()) {
                                                // A tied restaurant only accepts drivers whose tied
                                                // restaurant id equals its own id; an untied
                                                // restaurant only accepts drivers with no tied
                                                // restaurant id.
                                                if (mRestaurant.isTied()) { //restaurant is tied
                                                    if (TextUtils.isEmpty(dUser.getTiedRestaurantId()) || !dUser.getTiedRestaurantId().equals(mRestaurant.getId())) { //driver not tied to this restaurant, invalid captain
                                                        filterGotList();
                                                        return;
                                                    }
                                                } else {//restaurant is not tied
                                                    if (!TextUtils.isEmpty(dUser.getTiedRestaurantId())) { //tied driver, belong to any restaurant, invalid captain
                                                        filterGotList();
                                                        return;
                                                    }
                                                }
                                            }
                                            // The name is copied here so it travels with the
                                            // driver to the result.
                                            driver.setName(dUser.getName());
                                            Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", a+");
                                            // Writes the current user id to BookDriver/<driverId>
                                            // once the profile and tie checks pass. This happens
                                            // before the uptime, balance, last-order and token
                                            // checks, and the write is not removed when a later
                                            // check rejects the driver.
                                            Mtd.db().child("BookDriver").child(driver.getId()).setValue(Auth.uID()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", b");
                                                    // The driver must have a CaptainUptime document that
                                                    // passes the Mtd check and has a non-null online
                                                    // value; otherwise the next driver is checked.
                                                    Mtd.fs().collection("CaptainUptime").document(driver.getId()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                        @Override
                                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                            if (Mtd.isDoc(documentSnapshot) && Mtd.isCaptainUptime(documentSnapshot.toObject(CaptainUptime.class))) {
                                                                Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", c");
                                                                if (documentSnapshot.toObject(CaptainUptime.class).getOnline() != null) {
                                                                    Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", d");
                                                                    // Fetches the driver's balance through
                                                                    // CaptainAmountGetterHP, whose callback says whether
                                                                    // to keep this driver, skip it, or stop.
                                                                    new CaptainAmountGetterHP(driver.getId(), mActivity)
                                                                            .run(new Callback() {
                                                                                @Override
                                                                                public void onSuccess(Map<String, Object> objectMap) {
                                                                                    Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", e");
                                                                                    // The amount must be at least 0.25; for example 0.10
                                                                                    // is skipped and 0.25 is kept.
                                                                                    double amount = (Double) objectMap.get("amount");
                                                                                    if (amount >= Cst.MINIMUM_CAPTAIN_AMOUNT_TO_ORDERING) {
                                                                                        Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", f");
                                                                                        // The last-order date drives the ranking in
                                                                                        // filterAvailList, so every kept driver gets one
                                                                                        // here.
                                                                                        Mtd.fs().collection("CaptainLastOrder").document(driver.getId()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                                                            @Override
                                                                                            public void onSuccess(DocumentSnapshot doc) {
                                                                                                if (Mtd.isDoc(doc) && Mtd.isCaptainLastOrder(doc.toObject(CaptainLastOrder.class))) {
                                                                                                    Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", g");
                                                                                                    CaptainLastOrder captainLastOrder = doc.toObject(CaptainLastOrder.class);
                                                                                                    driver.setDateLastOrder(captainLastOrder.getDate());
                                                                                                } else {
                                                                                                    Log.d(TAG, "filterGotList.driverId = " + driver.getId() + ", h");
                                                                                                    // With no valid last-order record the device's
                                                                                                    // current time is used, so the driver counts as
                                                                                                    // having ordered today and normally sorts after
                                                                                                    // drivers with a recorded order in the same band.
                                                                                                    driver.setDateLastOrder(new Date());
                                                                                                }
                                                                                                // A driver is only kept if a valid push token exists
                                                                                                // for the "driver" role, since the token is stored
                                                                                                // on the result.
                                                                                                FcmHP.Database.getToken("driver", driver.getId(), new FcmHP.Database.Listener_getToken() {
                                                                                                    @Override
                                                                                                    public void onResult(Token token) {
                                                                                                        if (Mtd.isThisTokenOk(token)) {
                                                                                                            driver.setToken(token.getToken());
                                                                                                            // Only after the token check is the driver added to
                                                                                                            // mAvailList, so every entry there passed all the
                                                                                                            // checks.
                                                                                                            mAvailList.add(driver);
                                                                                                            filterGotList();
                                                                                                        } else {
                                                                                                            filterGotList();
                                                                                                        }
                                                                                                    }
                                                                                                });
                                                                                            }
                                                                                        })
                                                                                                .addOnFailureListener(new OnFailureListener() {
                                                                                                    @Override
                                                                                                    public void onFailure(Exception e) {
                                                                                                        // Any failed lookup in this chain ends the whole
                                                                                                        // search, not just this driver.
                                                                                                        mCallback.onFailure(e.getMessage());
                                                                                                    }
                                                                                                });
                                                                                    } else {
                                                                                        filterGotList();
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onFailure(String errorMsg) {
                                                                                    mCallback.onFailure(errorMsg);
                                                                                }

                                                                                @Override
                                                                                public void onEmpty() {
                                                                                    // No amount returned means the driver is skipped.
                                                                                    filterGotList();
                                                                                }

                                                                                @Override
                                                                                public void onMessage(String message) {
                                                                                    // The message is shown to the user and the walk
                                                                                    // continues with the next driver.
                                                                                    Mtd.toast(message, mActivity);
                                                                                    filterGotList();
                                                                                }
                                                                            });
                                                                } else {
                                                                    filterGotList();
                                                                }
                                                            } else {
                                                                filterGotList();
                                                            }
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(Exception e) {
                                                            mCallback.onFailure(e.getMessage());
                                                        }
                                                    });
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    mCallback.onFailure(e.getMessage());
                                                }
                                            });
                                        } else {
                                            filterGotList();
                                        }
                                    } else {
                                        filterGotList();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {
                                    mCallback.onFailure(error.getMessage());
                                }
                            });
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        mCallback.onFailure(e.getMessage());
                    }
                });
            } else {
                // Skipped entries still advance the walk.
                filterGotList();
            }
        }
    }

    /**
     * Ranks mAvailList into mListSortedDrivers using server time, then hands out the first driver.
     * Drivers whose last order is inside the current day window go into nine distance bands, each
     * sorted by oldest last order first; all other drivers go to a spare list ranked after every
     * band.
     */
    private void filterAvailList() {
        // These three Calendars use the default time zone, so the 06:00 day start is local time.
        Calendar calDate = Calendar.getInstance();
        Calendar calNewDayStart = Calendar.getInstance();
        Calendar calPastDayStart = Calendar.getInstance();
        // Bands 1 to 9 split distance at multiples of 1000 in the units Mtd.distanceBetween
        // returns.
        List<NearbyDriver> listKilo1 = new ArrayList<>();
        List<NearbyDriver> listKilo2 = new ArrayList<>();
        List<NearbyDriver> listKilo3 = new ArrayList<>();
        List<NearbyDriver> listKilo4 = new ArrayList<>();
        List<NearbyDriver> listKilo5 = new ArrayList<>();
        List<NearbyDriver> listKilo6 = new ArrayList<>();
        List<NearbyDriver> listKilo7 = new ArrayList<>();
        List<NearbyDriver> listKilo8 = new ArrayList<>();
        List<NearbyDriver> listKilo9 = new ArrayList<>();
        List<NearbyDriver> listSpare = new ArrayList<>();
        // Server time is used so a wrong device clock cannot move drivers between the today and
        // spare lists.
        TimeHP.serverTime(new ServerTimeCallback() {
            @Override
            public void onSuccess(long serverTime) {
                // calNewDayStart is 06:00 on the server date, and calPastDayStart is 06:00 on the
                // day before.
                Date currentDate = new Date(serverTime);
                calDate.setTime(currentDate);
                calNewDayStart.setTime(currentDate);
                calNewDayStart.set(Calendar.HOUR_OF_DAY, Cst.DAY_HOUR_START);
                calNewDayStart.set(Calendar.MINUTE, 0);
                calNewDayStart.set(Calendar.SECOND, 0);
                calNewDayStart.set(Calendar.MILLISECOND, 0);
                calPastDayStart.setTime(currentDate);
                calPastDayStart.add(Calendar.DATE, -1);
                calPastDayStart.set(Calendar.HOUR_OF_DAY, Cst.DAY_HOUR_START);
                calPastDayStart.set(Calendar.MINUTE, 0);
                calPastDayStart.set(Calendar.SECOND, 0);
                calPastDayStart.set(Calendar.MILLISECOND, 0);
                // Cleared before filling so a repeated run starts a fresh ranking.
                initSortedDriver();
                for (NearbyDriver nearbyDriver : mAvailList) {
                    // The day starts at 06:00. At 10:00 a driver counts as today if the last order
                    // was at or after 06:00 today; at 04:30 the cutoff is 06:00 yesterday, so an
                    // order at 23:00 the day before still counts.
                    if (calDate.get(Calendar.HOUR_OF_DAY) >= Cst.DAY_HOUR_START) {
                        //new day
                        if (nearbyDriver.getDateLastOrder().getTime() >= calNewDayStart.getTimeInMillis()) { //today
                            // Drivers in the day window are banded by distance from the branch.
                            continueFilterAvailList(nearbyDriver);
                        } else { //yesterday or past days
                            // Drivers with no order in the current window are ranked only after
                            // every banded driver.
                            listSpare.add(nearbyDriver);
                        }
                    } else {
                        //past day
                        if (nearbyDriver.getDateLastOrder().getTime() >= calPastDayStart.getTimeInMillis()) { //today
                            continueFilterAvailList(nearbyDriver);
                        } else { //yesterday or past days
                            listSpare.add(nearbyDriver);
                        }
                    }
                }
                // Each non-empty band is sorted by ascending last-order date and appended in band
                // order, nearest band first. Drivers who waited longest within a band are offered
                // first.
                if (listKilo1.size() > 0) {
                    Collections.sort(listKilo1, new Comparator<NearbyDriver>() {
                        @Override
                        public int compare(NearbyDriver nearbyDriver, NearbyDriver t1) {
                            return nearbyDriver.getDateLastOrder().compareTo(t1.getDateLastOrder());
                        }
                    });
                    mListSortedDrivers.addAll(listKilo1);
                }
                if (listKilo2.size() > 0) {
                    Collections.sort(listKilo2, new Comparator<NearbyDriver>() {
                        @Override
                        public int compare(NearbyDriver nearbyDriver, NearbyDriver t1) {
                            return nearbyDriver.getDateLastOrder().compareTo(t1.getDateLastOrder());
                        }
                    });
                    mListSortedDrivers.addAll(listKilo2);
                }
                if (listKilo3.size() > 0) {
                    Collections.sort(listKilo3, new Comparator<NearbyDriver>() {
                        @Override
                        public int compare(NearbyDriver nearbyDriver, NearbyDriver t1) {
                            return nearbyDriver.getDateLastOrder().compareTo(t1.getDateLastOrder());
                        }
                    });
                    mListSortedDrivers.addAll(listKilo3);
                }
                if (listKilo4.size() > 0) {
                    Collections.sort(listKilo4, new Comparator<NearbyDriver>() {
                        @Override
                        public int compare(NearbyDriver nearbyDriver, NearbyDriver t1) {
                            return nearbyDriver.getDateLastOrder().compareTo(t1.getDateLastOrder());
                        }
                    });
                    mListSortedDrivers.addAll(listKilo4);
                }
                if (listKilo5.size() > 0) {
                    Collections.sort(listKilo5, new Comparator<NearbyDriver>() {
                        @Override
                        public int compare(NearbyDriver nearbyDriver, NearbyDriver t1) {
                            return nearbyDriver.getDateLastOrder().compareTo(t1.getDateLastOrder());
                        }
                    });
                    mListSortedDrivers.addAll(listKilo5);
                }
                if (listKilo6.size() > 0) {
                    Collections.sort(listKilo6, new Comparator<NearbyDriver>() {
                        @Override
                        public int compare(NearbyDriver nearbyDriver, NearbyDriver t1) {
                            return nearbyDriver.getDateLastOrder().compareTo(t1.getDateLastOrder());
                        }
                    });
                    mListSortedDrivers.addAll(listKilo6);
                }
                if (listKilo7.size() > 0) {
                    Collections.sort(listKilo7, new Comparator<NearbyDriver>() {
                        @Override
                        public int compare(NearbyDriver nearbyDriver, NearbyDriver t1) {
                            return nearbyDriver.getDateLastOrder().compareTo(t1.getDateLastOrder());
                        }
                    });
                    mListSortedDrivers.addAll(listKilo7);
                }
                if (listKilo8.size() > 0) {
                    Collections.sort(listKilo8, new Comparator<NearbyDriver>() {
                        @Override
                        public int compare(NearbyDriver nearbyDriver, NearbyDriver t1) {
                            return nearbyDriver.getDateLastOrder().compareTo(t1.getDateLastOrder());
                        }
                    });
                    mListSortedDrivers.addAll(listKilo8);
                }
                if (listKilo9.size() > 0) {
                    Collections.sort(listKilo9, new Comparator<NearbyDriver>() {
                        @Override
                        public int compare(NearbyDriver nearbyDriver, NearbyDriver t1) {
                            return nearbyDriver.getDateLastOrder().compareTo(t1.getDateLastOrder());
                        }
                    });
                    mListSortedDrivers.addAll(listKilo9);
                }
                // The spare list gets the same date sort and comes last.
                if (listSpare.size() > 0) {
                    Collections.sort(listSpare, new Comparator<NearbyDriver>() {
                        @Override
                        public int compare(NearbyDriver nearbyDriver, NearbyDriver t1) {
                            return nearbyDriver.getDateLastOrder().compareTo(t1.getDateLastOrder());
                        }
                    });
                    mListSortedDrivers.addAll(listSpare);
                }
                // Set to -1 so the call below returns index 0.
                mIndexSortedDriver = -1;
                nextSortedDriver();
            }

            // Puts a today driver into a band by distance from the branch. Example: distance 2500
            // is not above 3000 but is above 2000, so it goes to listKilo3; exactly 1000 is not
            // above 1000 and goes to listKilo1.
            private void continueFilterAvailList(NearbyDriver nearbyDriver) {
                // Compares the branch position with the GeoFire location found by the radius
                // query, not a fresh position.
                double distance = Mtd.distanceBetween(Mtd.cmToLatLng(mBranch.getLatLng()), new LatLng(nearbyDriver.getGeoLocation().latitude, nearbyDriver.getGeoLocation().longitude));
                if (distance > 8.0 * 1000.0) {
                    Log.e("MYLOG", "today 9 " + TimeHP.fullDateFromMillis(nearbyDriver.getDateLastOrder().getTime()));
                    listKilo9.add(nearbyDriver);
                } else if (distance > 7.0 * 1000.0) {
                    Log.e("MYLOG", "today 8 " + TimeHP.fullDateFromMillis(nearbyDriver.getDateLastOrder().getTime()));
                    listKilo8.add(nearbyDriver);
                } else if (distance > 6.0 * 1000.0) {
                    Log.e("MYLOG", "today 7 " + TimeHP.fullDateFromMillis(nearbyDriver.getDateLastOrder().getTime()));
                    listKilo7.add(nearbyDriver);
                } else if (distance > 5.0 * 1000.0) {
                    Log.e("MYLOG", "today 6 " + TimeHP.fullDateFromMillis(nearbyDriver.getDateLastOrder().getTime()));
                    listKilo6.add(nearbyDriver);
                } else if (distance > 4.0 * 1000.0) {
                    Log.e("MYLOG", "today 5 " + TimeHP.fullDateFromMillis(nearbyDriver.getDateLastOrder().getTime()));
                    listKilo5.add(nearbyDriver);
                } else if (distance > 3.0 * 1000.0) {
                    Log.e("MYLOG", "today 4 " + TimeHP.fullDateFromMillis(nearbyDriver.getDateLastOrder().getTime()));
                    listKilo4.add(nearbyDriver);
                } else if (distance > 2.0 * 1000.0) {
                    Log.e("MYLOG", "today 3 " + TimeHP.fullDateFromMillis(nearbyDriver.getDateLastOrder().getTime()));
                    listKilo3.add(nearbyDriver);
                } else if (distance > 1.0 * 1000.0) {
                    Log.e("MYLOG", "today 2 " + TimeHP.fullDateFromMillis(nearbyDriver.getDateLastOrder().getTime()));
                    listKilo2.add(nearbyDriver);
                } else {
                    Log.e("MYLOG", "today 1 " + TimeHP.fullDateFromMillis(nearbyDriver.getDateLastOrder().getTime()));
                    listKilo1.add(nearbyDriver);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Without server time no ranking is done and the search fails.
                mCallback.onFailure(errorMsg);
            }

            @Override
            public void onEmpty() {
                // An empty server time answer is reported as missing info.
                mCallback.onFailure(mActivity.getString(R.string.missid_info));
            }
        });
    }

    /**
     * Same reset pattern as the other lists.
     */
    private void initSortedDriver() {
        if (mListSortedDrivers != null) {
            mListSortedDrivers.clear();
        } else {
            mListSortedDrivers = new ArrayList<>();
        }
    }

    /**
     * Hands out the next driver in the ranked list. The caller calls it again to move on after a
     * driver is not used; past the end it reports pending, and repeated calls keep reporting
     * pending.
     */
    public void nextSortedDriver() {
        try {
            ++mIndexSortedDriver;
            // With 2 ranked drivers, calls return index 0, then 1, then onPend.
            if (mIndexSortedDriver > mListSortedDrivers.size() - 1) {
                mCallback.onPend();
            } else {
                mCallback.onResult(mListSortedDrivers.get(mIndexSortedDriver));
            }
        } catch (Exception e) {
            // Any exception here, including a call made before the ranked list was ever built, is
            // reported as a generic failure.
            mCallback.onFailure(mActivity.getString(R.string.onFailure));
        }
    }
}
