/*
 * Finds and ranks nearby drivers for a store branch through a strict chain of asynchronous steps.
 * run loads the store record, then the area radius, then the excluded driver IDs. It then runs one
 * or two GeoFire queries around the branch, which fill mGotList with candidates. filterGotList
 * walks that list one entry at a time through further database checks and keeps the drivers who
 * pass in mAvailList. filterAvailList then groups them by distance and last-order time and hands
 * the result to the callback. Every step starts only from the previous step's callback, and all of
 * them share the instance fields, which are reset at the start of each step.
 */
package com.braretor.store.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.CaptainLastOrder;
import com.braretor.store.fbmodel.CaptainUptime;
import com.braretor.store.fbmodel.User;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.Callback;
import com.braretor.store.iface.ServerTimeCallback;
import com.braretor.store.iface.YalaBSearcherCallback;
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

public class YalaBSearcherHP {
    /**
     * Driver IDs to leave out, filled from the children of DistributeDriver/<Auth.uID()>; checked
     * in every onKeyEntered before a candidate is added.
     */
    private List<String> mPreventedDriversIdList;
    /**
     * The GeoFire query currently running, held so its listener can be removed when it becomes
     * ready, when it fails, or before a new run starts.
     */
    private GeoQuery mGeoQuery;
    /**
     * Raw candidates from the car and/or van queries, in arrival order; with vehicle "all" it
     * holds both sets, car entries first.
     */
    private List<NearbyDriver> mGotList;
    /**
     * Cursor into mGotList; it is set to -1 before a walk because filterGotList increments it
     * before reading, so the first entry read is index 0.
     */
    private int mGotIndex;
    private YalaBSearcherCallback mCallback;
    /**
     * Candidates that passed every check in filterGotList and have a token set; these are the only
     * input to filterAvailList.
     */
    private List<NearbyDriver> mAvailList;
    /**
     * Search radius passed to queryAtLocation, in kilometres as GeoFire takes it; it defaults to
     * 3.5 and can be replaced by a positive per-area value.
     */
    private double mRadius;
    private String mCaptainCategory;
    /**
     * The ranked result handed to onQueue: distance bands in order, each followed by a null
     * separator, then the spare drivers.
     */
    private List<NearbyDriver> mListQueue;
    private Branch mBranch;
    private String mVehicle;
    private FragmentActivity mActivity;
    private GeoLocation mGeoLocationBranch;
    private GeoFire mCarGeoFire;
    private GeoFire mVanGeoFire;

    /**
     * The branch must have a non-null LatLng, because the query centre is built from it here,
     * once, and then reused by every later query.
     */
    public YalaBSearcherHP(Branch branch, String vehicle, FragmentActivity activity) {
        this.mActivity = activity;
        this.mBranch = branch;
        this.mVehicle = vehicle;
        mGeoLocationBranch = new GeoLocation(mBranch.getLatLng().getLat(), mBranch.getLatLng().getLng());
        // Two separate location indexes: queryCars() queries cars and queryVans() queries vans, both with the
        // same centre and radius.
        mCarGeoFire = new GeoFire(Mtd.db().child("Car_Location"));
        mVanGeoFire = new GeoFire(Mtd.db().child("Van_Location"));
    }

    /**
     * Entry point; every outcome comes back through the callback stored here, as onFailure, onPend
     * or onQueue, and never as a return value.
     */
    public void run(YalaBSearcherCallback callback) {
        this.mCallback = callback;
        getRestaurant();
    }

    /**
     * First step: reads the store's own record under Restaurant/<Auth.uID()> and continues to
     * loadAreaRadius only if the record maps to a User, passes Mtd.isThisRestaurantOk and is not
     * blocked.
     */
    private void getRestaurant() {
        Mtd.db().child("Restaurant").child(Auth.uID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot ds) {
                // Both the snapshot check and a non-null mapping are required before the mapped
                // record is used; a missing record ends the run with the missid_info message.
                if (Mtd.isThisDsOk(ds) && ds.getValue(User.class) != null) {
                    User restaurant = ds.getValue(User.class);
                    // The snapshot key is copied into the object because the mapped value does not
                    // carry its own key.
                    restaurant.setId(ds.getKey());
                    if (Mtd.isThisRestaurantOk(restaurant)) {
                        if (!restaurant.isBlock()) {
                            mCaptainCategory = restaurant.getCaptainCategory();
                            loadAreaRadius();
                        } else {
                            // A blocked store stops here, and no driver lookup is made.
                            mCallback.onFailure(mActivity.getString(R.string.block_dialog_message));
                        }
                    } else {
                        mCallback.onFailure(mActivity.getString(R.string.missid_info));
                    }
                } else {
                    mCallback.onFailure(mActivity.getString(R.string.missid_info));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mCallback.onFailure(databaseError.getMessage());
            }
        });
    }

    /**
     * Picks the search radius before the geo query runs. mRadius is reset to 3.5 on each call, so
     * a value from an earlier run cannot carry over. The branch's area record can override it: a
     * stored "5" becomes 5.0, while "0" or a negative value keeps 3.5.
     */
    private void loadAreaRadius() {
        mRadius = Cst.DEFAULT_MAX_SEARCH_RADIUS;
        // A branch with no area skips the read and goes straight to loadPreventedDrivers with the
        // default radius.
        if (!TextUtils.isEmpty(mBranch.getArea())) {
            Firebase.work_area_REF.child(mBranch.getArea()).child("radius")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot ds) {
                            if (Mtd.isThisDsOk(ds) && !TextUtils.isEmpty(ds.getValue().toString().trim())) {
                                double radius = Double.parseDouble(ds.getValue().toString().trim());
                                if (radius > 0)
                                    mRadius = radius;
                            }
                            // Runs whether or not the stored value was usable, so a missing or
                            // empty radius still lets the search go on.
                            loadPreventedDrivers();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // A cancelled read ends the run; loadPreventedDrivers is never reached
                            // on this path.
                            mCallback.onFailure(databaseError.getMessage());
                        }
                    });
        } else {
            loadPreventedDrivers();
        }
    }

    /**
     * Builds the exclusion list, then starts the geo query chosen by mVehicle. The list is cleared
     * first, so IDs from an earlier run on the same instance do not linger.
     */
    private void loadPreventedDrivers() {
        resetPreventedDriversIdList();
        Mtd.db().child("DistributeDriver").child(Auth.uID())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot ds) {
                        // Every valid child with a non-empty key counts as one excluded driver ID;
                        // the child values themselves are not read.
                        if (Mtd.isThisDsOk(ds))
                            for (DataSnapshot d : ds.getChildren())
                                if (Mtd.isThisDsOk(d) && !TextUtils.isEmpty(d.getKey()))
                                    mPreventedDriversIdList.add(d.getKey());
                        // Clears the candidates and detaches any earlier query before the new
                        // query starts, so a leftover listener cannot add entries to the fresh
                        // list.
                        resetGotList();
                        resetGeoQuery();
                        // Routing: "all" and "car" start with the car query ("all" then continues
                        // with vans in onGeoQueryReady), "bike" runs only the van query, and any
                        // other value ends the run with wrong_data.
                        if (mVehicle.equals("all") || mVehicle.equals("car"))
                            queryCars();
                        else if (mVehicle.equals("bike"))
                            queryVans();
                        else
                            mCallback.onFailure(mActivity.getString(R.string.wrong_data));

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mCallback.onFailure(databaseError.getMessage());
                    }
                });
    }

    private void resetPreventedDriversIdList() {
        if (mPreventedDriversIdList != null)
            mPreventedDriversIdList.clear();
        else
            mPreventedDriversIdList = new ArrayList<>();
    }

    private void resetGotList() {
        if (mGotList != null)
            mGotList.clear();
        else
            mGotList = new ArrayList<>();
    }

    /**
     * Removes the old query's listeners and drops the reference, so a later onKeyEntered from it
     * cannot touch mGotList.
     */
    private void resetGeoQuery() {
        if (mGeoQuery != null) {
            mGeoQuery.removeAllListeners();
            mGeoQuery = null;
        }
    }

    /**
     * Car search: collects every driver key inside mRadius around the branch, tagged "small",
     * until GeoFire reports the initial result set as ready.
     */
    private void queryCars() {
        // Nearest car
        mGeoQuery = mCarGeoFire.queryAtLocation(mGeoLocationBranch, mRadius);
        mGeoQuery.removeAllListeners();
        mGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String driverId, GeoLocation location) {
                // Skips empty keys, missing locations and excluded IDs; the location is stored on
                // the candidate because filterAvailList measures distance from it later.
                if (!TextUtils.isEmpty(driverId) && location != null)
                    if (!mPreventedDriversIdList.contains(driverId)) {
                        NearbyDriver captain = new NearbyDriver();
                        captain.setId(driverId);
                        captain.setType("small");
                        captain.setGeoLocation(location);
                        mGotList.add(captain);
                        Log.e("MYLOG", "GOT_0 -> " + captain.getId());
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
                // Detaching here fixes mGotList at the initial snapshot, so drivers who move into
                // range later do not change the list while it is being walked.
                mGeoQuery.removeAllListeners();
                // With "all", the car results are kept and queryVans appends the van results before any
                // filtering starts; with "car" the walk starts now, or onPend is called when
                // nobody was found.
                if (mVehicle.equals("all"))
                    queryVans();
                else if (mVehicle.equals("car"))
                    if (mGotList.size() > 0) {
                        resetAvailList();
                        resetListQueue();
                        // -1 because filterGotList pre-increments; together with the two resets
                        // this starts a fresh walk from index 0.
                        mGotIndex = -1;
                        filterGotList();
                    } else
                        mCallback.onPend();
                else
                    mCallback.onFailure(mActivity.getString(R.string.wrong_data));
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                // A query error ends the run; whatever candidates had already been collected are
                // not used.
                mGeoQuery.removeAllListeners();
                mCallback.onFailure(error.getMessage());
            }
        });
    }

    private void resetAvailList() {
        if (mAvailList != null)
            mAvailList.clear();
        else
            mAvailList = new ArrayList<>();
    }

    private void resetListQueue() {
        if (mListQueue != null)
            mListQueue.clear();
        else
            mListQueue = new ArrayList<>();
    }

    /**
     * Van search, same shape as queryCars() but tagged "big". It is the second half of an "all" search
     * or the whole of a "bike" search, and it always goes on to filtering or onPend.
     */
    private void queryVans() {
        // Nearest van
        mGeoQuery = mVanGeoFire.queryAtLocation(mGeoLocationBranch, mRadius);
        mGeoQuery.removeAllListeners();
        mGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String driverId, GeoLocation location) {
                if (!TextUtils.isEmpty(driverId) && location != null)
                    if (!mPreventedDriversIdList.contains(driverId)) {
                        NearbyDriver captain = new NearbyDriver();
                        captain.setId(driverId);
                        captain.setType("big");
                        captain.setGeoLocation(location);
                        mGotList.add(captain);
                        Log.e("MYLOG", "GOT_1 -> " + captain.getId());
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
                mGeoQuery.removeAllListeners();
                // mGotList may already hold car candidates here when the search is "all", so
                // onPend means neither query found anyone.
                if (mGotList.size() > 0) {
                    resetAvailList();
                    resetListQueue();
                    mGotIndex = -1;
                    filterGotList();
                } else
                    mCallback.onPend();
                mGeoQuery.removeAllListeners();
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                mGeoQuery.removeAllListeners();
                mCallback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Checks one candidate per call and moves on by calling itself again from the end of each
     * asynchronous branch, so only one driver is checked at a time. A candidate is accepted when
     * it is unblocked with category "B", the BookDriver write succeeds, the uptime record has an
     * online value, the amount is at least 0.25, no shipping order is returned, and a usable token
     * is found. Any onFailure along the way ends the whole walk, and the remaining candidates are
     * not checked.
     */
    private void filterGotList() {
        // Nearest Status
        mGotIndex += 1;
        // Past the last entry: with at least one accepted driver the ranking starts, otherwise the
        // search reports onPend; the return stops the walk.
        if (mGotIndex >= mGotList.size()) {
            if (mAvailList.size() > 0)
                filterAvailList();
            else
                mCallback.onPend();
            return;
        }
        NearbyDriver captain = mGotList.get(mGotIndex);
        // Malformed entries are skipped by moving straight to the next index, without any database
        // read.
        if (captain != null && captain.getGeoLocation() != null &&
                !TextUtils.isEmpty(captain.getId()) && !TextUtils.isEmpty(captain.getType())) {
            Mtd.db().child("Captain").child(captain.getId())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot ds) {
                            if (Mtd.isThisDsOk(ds)) {
                                Log.e("MYLOG", "sds 0");
                                User cap = ds.getValue(User.class);
                                // Only an unblocked captain whose category is exactly "B" goes on;
                                // others are skipped, not failed.
                                if (cap != null && !cap.isBlock() && !TextUtils.isEmpty(cap.getCategory()) &&
                                        cap.getCategory().equals("B")) {
                                    captain.setName(cap.getName());
                                    Log.e("MYLOG", "sds 1");
                                    // Writes the store's ID under BookDriver/<driverId> before the
                                    // remaining checks, so the write happens even for drivers
                                    // rejected later; if it fails, the whole search ends with the
                                    // onFailure string.
                                    Mtd.db().child("BookDriver").child(captain.getId()).setValue(Auth.uID())
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        Mtd.fs().collection("CaptainUptime").document(captain.getId()).get()
                                                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                                    @Override
                                                                    public void onSuccess(@NonNull DocumentSnapshot doc) {
                                                                        // The uptime document must exist, pass
                                                                        // Mtd.isCaptainUptime and carry a non-null online
                                                                        // value; otherwise the driver is skipped.
                                                                        if (Mtd.isDoc(doc) && Mtd.isCaptainUptime(doc.toObject(CaptainUptime.class))) {
                                                                            Log.e("MYLOG", "sds 2");
                                                                            if (doc.toObject(CaptainUptime.class).getOnline() != null) {
                                                                                Log.e("MYLOG", "sds 3");
                                                                                new CaptainAmountGetterHP(captain.getId(), mActivity)
                                                                                        .run(new Callback() {
                                                                                            @Override
                                                                                            public void onSuccess(Map<String, Object> map) {
                                                                                                // The amount comes from CaptainAmountGetterHP's
                                                                                                // result map; for example 0.30 passes and 0.20 skips
                                                                                                // the driver. onEmpty and onMessage also skip the
                                                                                                // driver instead of stopping the walk.
                                                                                                double amount = (double) map.get("amount");
                                                                                                if (amount >= Cst.MINIMUM_CAPTAIN_AMOUNT_TO_ORDERING) {
                                                                                                    Log.e("MYLOG", "sds 4");
                                                                                                    Mtd.query("Order")
                                                                                                            .whereEqualTo("driverId", captain.getId())
                                                                                                            .whereEqualTo("level", "shipping")
                                                                                                            .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                                                                        @Override
                                                                                                        public void onSuccess(@NonNull QuerySnapshot qs) {
                                                                                                            // If Mtd.isQuery accepts the result for this
                                                                                                            // driver's orders at level "shipping", the driver is
                                                                                                            // skipped.
                                                                                                            if (Mtd.isQuery(qs))
                                                                                                                filterGotList();
                                                                                                            else {
                                                                                                                Log.e("MYLOG", "sds 5");
                                                                                                                Mtd.fs().collection("CaptainLastOrder")
                                                                                                                        .document(captain.getId()).get()
                                                                                                                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                                                                                            @Override
                                                                                                                            public void onSuccess(@NonNull DocumentSnapshot doc) {
                                                                                                                                // The last-order date is used for ranking; when no
                                                                                                                                // valid record exists the current device time is
                                                                                                                                // used, so such a driver counts as having just taken
                                                                                                                                // an order and sorts late in its group.
                                                                                                                                if (Mtd.isDoc(doc) && Mtd.isCaptainLastOrder(doc.toObject(CaptainLastOrder.class))) {
                                                                                                                                    CaptainLastOrder order = doc.toObject(CaptainLastOrder.class);
                                                                                                                                    captain.setDateLastOrder(order.getDate());
                                                                                                                                } else
                                                                                                                                    captain.setDateLastOrder(new Date());
                                                                                                                                // A driver is added to mAvailList only with a token
                                                                                                                                // that passes Mtd.isThisTokenOk; either way the walk
                                                                                                                                // goes on to the next candidate.
                                                                                                                                FcmHP.Database.getToken("driver", captain.getId(), new FcmHP.Database.Listener_getToken() {
                                                                                                                                    @Override
                                                                                                                                    public void onResult(@Nullable Token token) {
                                                                                                                                        if (Mtd.isThisTokenOk(token)) {
                                                                                                                                            captain.setToken(token.getToken());
                                                                                                                                            mAvailList.add(captain);
                                                                                                                                        }
                                                                                                                                        filterGotList();
                                                                                                                                    }
                                                                                                                                });
                                                                                                                            }
                                                                                                                        }).addOnFailureListener(new OnFailureListener() {
                                                                                                                    @Override
                                                                                                                    public void onFailure(@NonNull Exception e) {
                                                                                                                        mCallback.onFailure(e.getMessage());
                                                                                                                    }
                                                                                                                });
                                                                                                            }
                                                                                                        }
                                                                                                    }).addOnFailureListener(new OnFailureListener() {
                                                                                                        @Override
                                                                                                        public void onFailure(@NonNull Exception e) {
                                                                                                            mCallback.onFailure(e.getMessage());
                                                                                                        }
                                                                                                    });
                                                                                                } else
                                                                                                    filterGotList();
                                                                                            }

                                                                                            @Override
                                                                                            public void onFailure(String message) {
                                                                                                mCallback.onFailure(message);
                                                                                            }

                                                                                            @Override
                                                                                            public void onEmpty() {
                                                                                                filterGotList();
                                                                                            }

                                                                                            @Override
                                                                                            public void onMessage(String message) {
                                                                                                Mtd.toast(message, mActivity);
                                                                                                filterGotList();
                                                                                            }
                                                                                        });
                                                                            } else
                                                                                filterGotList();
                                                                        } else
                                                                            filterGotList();
                                                                    }
                                                                }).addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                mCallback.onFailure(e.getMessage());
                                                            }
                                                        });
                                                    } else
                                                        mCallback.onFailure(mActivity.getString(R.string.onFailure));
                                                }
                                            });
                                } else
                                    filterGotList();
                            } else
                                filterGotList();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            mCallback.onFailure(databaseError.getMessage());
                        }
                    });
        } else
            filterGotList();
    }

    /**
     * Ranks the accepted drivers using the server clock. Drivers whose last order falls inside the
     * current working day go into one of nine distance bands, and everyone else goes to the spare
     * group. Each group is sorted oldest last-order first, and the groups are joined into
     * mListQueue with null separators.
     */
    private void filterAvailList() {
        // Sort by closer
        Calendar calDate = Calendar.getInstance();
        Calendar calNewDayStart = Calendar.getInstance();
        Calendar calPastDayStart = Calendar.getInstance();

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

        // The server timestamp is used instead of the device clock, so the working-day boundary
        // does not depend on the phone's time setting.
        TimeHP.serverTime(new ServerTimeCallback() {
            @Override
            public void onSuccess(long timestamp) {
                Date newDate = new Date(timestamp);

                calDate.setTime(newDate);

                // Start of today's working day: the server date at 06:00:00.000.
                calNewDayStart.setTime(newDate);
                calNewDayStart.set(Calendar.HOUR_OF_DAY, Cst.DAY_HOUR_START);
                calNewDayStart.set(Calendar.MINUTE, 0);
                calNewDayStart.set(Calendar.SECOND, 0);
                calNewDayStart.set(Calendar.MILLISECOND, 0);

                // Start of the previous working day: one calendar day back, at 06:00:00.000.
                calPastDayStart.setTime(newDate);
                calPastDayStart.add(Calendar.DATE, -1);
                calPastDayStart.set(Calendar.HOUR_OF_DAY, Cst.DAY_HOUR_START);
                calPastDayStart.set(Calendar.MINUTE, 0);
                calPastDayStart.set(Calendar.SECOND, 0);
                calPastDayStart.set(Calendar.MILLISECOND, 0);

                // A working day runs from 06:00 to 06:00. At server time 14:00 the cutoff is today
                // at 06:00, while at 03:00 it is yesterday at 06:00. A driver whose last order is
                // before the cutoff goes to listSpare instead of a distance band.
                for (NearbyDriver captain : mAvailList)
                    if (calDate.get(Calendar.HOUR_OF_DAY) >= Cst.DAY_HOUR_START) {
                        if (captain.getDateLastOrder().getTime() >= calNewDayStart.getTimeInMillis())
                            continueFilterAvailList(captain);
                        else
                            listSpare.add(captain);
                    } else {
                        if (captain.getDateLastOrder().getTime() >= calPastDayStart.getTimeInMillis())
                            continueFilterAvailList(captain);
                        else
                            listSpare.add(captain);
                    }
                // Ascending dates put the driver who has waited longest since their last order
                // first inside each band; every group, including listSpare, is sorted the same
                // way.
                Collections.sort(listKilo1, new Comparator<NearbyDriver>() {
                    @Override
                    public int compare(NearbyDriver c1, NearbyDriver c2) {
                        return c1.getDateLastOrder().compareTo(c2.getDateLastOrder());
                    }
                });
                Collections.sort(listKilo2, new Comparator<NearbyDriver>() {
                    @Override
                    public int compare(NearbyDriver c1, NearbyDriver c2) {
                        return c1.getDateLastOrder().compareTo(c2.getDateLastOrder());
                    }
                });
                Collections.sort(listKilo3, new Comparator<NearbyDriver>() {
                    @Override
                    public int compare(NearbyDriver c1, NearbyDriver c2) {
                        return c1.getDateLastOrder().compareTo(c2.getDateLastOrder());
                    }
                });
                Collections.sort(listKilo4, new Comparator<NearbyDriver>() {
                    @Override
                    public int compare(NearbyDriver c1, NearbyDriver c2) {
                        return c1.getDateLastOrder().compareTo(c2.getDateLastOrder());
                    }
                });
                Collections.sort(listKilo5, new Comparator<NearbyDriver>() {
                    @Override
                    public int compare(NearbyDriver c1, NearbyDriver c2) {
                        return c1.getDateLastOrder().compareTo(c2.getDateLastOrder());
                    }
                });
                Collections.sort(listKilo6, new Comparator<NearbyDriver>() {
                    @Override
                    public int compare(NearbyDriver c1, NearbyDriver c2) {
                        return c1.getDateLastOrder().compareTo(c2.getDateLastOrder());
                    }
                });
                Collections.sort(listKilo7, new Comparator<NearbyDriver>() {
                    @Override
                    public int compare(NearbyDriver c1, NearbyDriver c2) {
                        return c1.getDateLastOrder().compareTo(c2.getDateLastOrder());
                    }
                });
                Collections.sort(listKilo8, new Comparator<NearbyDriver>() {
                    @Override
                    public int compare(NearbyDriver c1, NearbyDriver c2) {
                        return c1.getDateLastOrder().compareTo(c2.getDateLastOrder());
                    }
                });
                Collections.sort(listKilo9, new Comparator<NearbyDriver>() {
                    @Override
                    public int compare(NearbyDriver c1, NearbyDriver c2) {
                        return c1.getDateLastOrder().compareTo(c2.getDateLastOrder());
                    }
                });
                Collections.sort(listSpare, new Comparator<NearbyDriver>() {
                    @Override
                    public int compare(NearbyDriver c1, NearbyDriver c2) {
                        return c1.getDateLastOrder().compareTo(c2.getDateLastOrder());
                    }
                });

                // Reuses the same list instance, so the list handed to onQueue by an earlier run
                // is cleared here as well.
                resetListQueue();

                // Order is band 1 (nearest) through band 9, then spare. A null follows each of the
                // nine bands even when a band is empty, so readers of the queue must expect null
                // entries and use them as group boundaries.
                mListQueue.addAll(listKilo1);
                mListQueue.add(null);
                mListQueue.addAll(listKilo2);
                mListQueue.add(null);
                mListQueue.addAll(listKilo3);
                mListQueue.add(null);
                mListQueue.addAll(listKilo4);
                mListQueue.add(null);
                mListQueue.addAll(listKilo5);
                mListQueue.add(null);
                mListQueue.addAll(listKilo6);
                mListQueue.add(null);
                mListQueue.addAll(listKilo7);
                mListQueue.add(null);
                mListQueue.addAll(listKilo8);
                mListQueue.add(null);
                mListQueue.addAll(listKilo9);
                mListQueue.add(null);
                mListQueue.addAll(listSpare);

                // Delivers the field itself rather than a new list.
                if (mListQueue.size() > 0)
                    mCallback.onQueue(mListQueue);
                else
                    mCallback.onPend();
            }

            // Puts a driver into a band by the Mtd.distanceBetween value between the branch and
            // the driver's query location, with bands 1000 wide. For example 2500 fails every
            // check down to "> 2000" and lands in listKilo3; exactly 1000 lands in listKilo1, and
            // anything above 8000 lands in listKilo9.
            private void continueFilterAvailList(NearbyDriver captain) {
                LatLng latLngA = Mtd.cmToLatLng(mBranch.getLatLng()), latLngB = new LatLng(captain.getGeoLocation().latitude, captain.getGeoLocation().longitude);
                double distance = Mtd.distanceBetween(latLngA, latLngB);
                if (distance > Double.parseDouble("8000"))
                    listKilo9.add(captain);
                else if (distance > Double.parseDouble("7000"))
                    listKilo8.add(captain);
                else if (distance > Double.parseDouble("6000"))
                    listKilo7.add(captain);
                else if (distance > Double.parseDouble("5000"))
                    listKilo6.add(captain);
                else if (distance > Double.parseDouble("4000"))
                    listKilo5.add(captain);
                else if (distance > Double.parseDouble("3000"))
                    listKilo4.add(captain);
                else if (distance > Double.parseDouble("2000"))
                    listKilo3.add(captain);
                else if (distance > Double.parseDouble("1000"))
                    listKilo2.add(captain);
                else
                    listKilo1.add(captain);
            }

            @Override
            public void onFailure(String message) {
                mCallback.onFailure(message);
            }

            @Override
            public void onEmpty() {
                // A server-time call with no result ends the run with missid_info, and no queue is
                // delivered.
                mCallback.onFailure(mActivity.getString(R.string.missid_info));
            }
        });
    }
}
