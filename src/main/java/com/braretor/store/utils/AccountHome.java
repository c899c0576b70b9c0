/*
 * Builds the account panel of the home screen from the signed-in store's record. It looks up the
 * views, shows the name from Auth at once, then reads the store's entry under "Restaurant" once.
 * Only if that entry passes the checks does it replace the name, wire the ads, log-out and
 * call-admin actions, start the order counters, show the app version and resolve the work-area
 * name. Calling the admin reads two contact numbers and then the store's RestaurantYalaSystem
 * document, which decides which number to dial.
 */
package com.braretor.store.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.braretor.store.R;
import com.braretor.store.fbmodel.RestaurantYalaSystem;
import com.braretor.store.fbmodel.User;
import com.braretor.store.fbmodel.WorkArea;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.CurrentOrdersCounterListener;
import com.braretor.store.sheet.ContactSheet;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.List;

public class AccountHome {

    /**
     * Filled by the showCurrentOrders callback with the counters written as decimal strings, e.g.
     * a count of 3 becomes "3".
     */
    private String mCounterTopDelivery;
    private String mCounterOfferat;

    private final AppCompatActivity mActivity;

    public ProgressRelativeLayout mRoot;
    private TextView mTxtUserName, mTxtArea, mTxtAdminAds, mTxtCallAdmin, mTxtLogOut, mTxtAppVersion;

    /**
     * initUI must run first because handle and configure both write into the views it looks up.
     * configure only starts an async read, so the constructor returns before the listeners are
     * attached.
     */
    public AccountHome(AppCompatActivity mActivity) {
        this.mActivity = mActivity;

        initUI();
        handle();
        configure();
    }

    /**
     * Gives the name field a value before the database read finishes; configure later overwrites
     * it with the name stored in the record.
     */
    private void handle() {
        mTxtUserName.setText(Auth.uName());
    }

    /**
     * Every view comes from the activity's current content view, so the activity must already have
     * set a layout containing these ids. Otherwise these fields are null and handle throws on
     * setText.
     */
    private void initUI() {
        mRoot = mActivity.findViewById(R.id.avHome_account_pRelv_root);
        mTxtUserName = mActivity.findViewById(R.id.sheetNavigation_txt_username);
        mTxtArea = mActivity.findViewById(R.id.sheetNavigation_txt_area);
        mTxtAdminAds = mActivity.findViewById(R.id.sheetNavigation_txt_adminAds);
        mTxtCallAdmin = mActivity.findViewById(R.id.sheetNavigation_txt_callAdmin);
        mTxtLogOut = mActivity.findViewById(R.id.sheetNavigation_txt_logOut);
        mTxtAppVersion = mActivity.findViewById(R.id.sheetNavigation_txt_appVersion);
    }

    /**
     * A single-value read with no live updates. When the snapshot or the record fails either
     * check, no click listeners are set, so tapping ads, log out or call admin does nothing.
     */
    private void configure() {
        Mtd.db().child("Restaurant").child(Auth.uID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (Mtd.isThisDsOk(dataSnapshot) && Mtd.isThisRestaurantOk(dataSnapshot.getValue(User.class))) {

                    User m = dataSnapshot.getValue(User.class);
                    // The snapshot key is the store id, so it is copied into the model after
                    // deserializing.
                    m.setId(dataSnapshot.getKey());

                    mTxtUserName.setText(m.getName());

                    mTxtAdminAds.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Mtd.launchAdsActivity(mActivity);
                        }
                    });

                    mTxtLogOut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSignOutDialog();
                        }
                    });

                    mTxtCallAdmin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callAdmin();
                        }
                    });

                    showCurrentOrders();

                    // Any exception while reading the package version leaves the version text as
                    // it was in the layout.
                    try {
                        String version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
                        mTxtAppVersion.setText("v" + version);
                    } catch (Exception ignore) {

                    }

                    // The lookup is skipped when the user has no area id. The callback only fills
                    // the text when exactly one area matches; 0 or 2 results leave it unchanged.
                    if (!TextUtils.isEmpty(Auth.uArea())) {
                        WorkArea.Database.getSingle(Auth.uArea(), new WorkArea.Listener() {
                            @Override
                            public void onListener(List<WorkArea> list) {
                                if (list.size() != 1) return;
                                mTxtArea.setText(list.get(0).getArea());
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Mtd.toast(R.string.onFailure, mActivity);
            }
        });
    }

    /**
     * The confirm button dismisses the alert before checking connectivity. When offline it shows a
     * toast and returns without signing out, so the user stays logged in.
     */
    private void showSignOutDialog() {
        DialogConfirm.newInstance(mActivity.getString(R.string.log_out), mActivity.getString(R.string.do_you_want_to_sign_out_from_app),
                mActivity.getString(R.string.log_out), mActivity.getString(R.string.no_wanna_stay), mActivity)
                .show(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Mtd.dismissAlert();
                        if (!Mtd.isConnected(mActivity)) {
                            Mtd.toast(R.string.check_your_internet_connection, mActivity);
                            return;
                        }
                        Auth.signOut(mActivity);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Mtd.dismissAlert();
                    }
                });
    }

    /**
     * Connectivity is checked first, then two chained reads run: the contact numbers from Realtime
     * Database, then the store's Firestore document. A failure in either read shows the same
     * failure toast.
     */
    private void callAdmin() {
        if (!Mtd.isConnected(mActivity)) {
            Mtd.toast(R.string.check_your_internet_connection, mActivity);
            return;
        }

        Mtd.db().child("Administration").child("restaurantContact").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (Mtd.isThisDsOk(dataSnapshot)) {
                    // A missing child gives null; otherwise the value is converted to a string and
                    // trimmed of surrounding spaces.
                    final String sPhoneA = (dataSnapshot.child("A").getValue() != null) ? dataSnapshot.child("A").getValue().toString().trim() : null;
                    final String sPhoneB = (dataSnapshot.child("B").getValue() != null) ? dataSnapshot.child("B").getValue().toString().trim() : null;

                    Mtd.fs().collection("RestaurantYalaSystem").document(Auth.uID()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (Mtd.isDoc(documentSnapshot) && Mtd.isYalaCustomerSet(documentSnapshot.toObject(RestaurantYalaSystem.class))) {
                                RestaurantYalaSystem yalaSystem = documentSnapshot.toObject(RestaurantYalaSystem.class);
                                // Area only dials A, distance only dials B, and both open a sheet
                                // offering both numbers. Neither flag set does nothing. An empty
                                // or missing number for the chosen branch also skips the call.
                                if (yalaSystem.isYalaArea() && !yalaSystem.isYalaDistance()) {
                                    if (!TextUtils.isEmpty(sPhoneA))
                                        Mtd.call(sPhoneA, mActivity);
                                } else if (!yalaSystem.isYalaArea() && yalaSystem.isYalaDistance()) {
                                    if (!TextUtils.isEmpty(sPhoneB))
                                        Mtd.call(sPhoneB, mActivity);
                                } else if (yalaSystem.isYalaArea() && yalaSystem.isYalaDistance()) {
                                    if (mActivity.getSupportFragmentManager() != null)
                                        new ContactSheet(sPhoneA, sPhoneB, mActivity).show(mActivity.getSupportFragmentManager()
                                                , "CALL_ADMIN_SHEET_TAG");
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Mtd.toast(R.string.onFailure, mActivity);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Mtd.toast(R.string.onFailure, mActivity);
            }
        });
    }

    /**
     * Each call creates a new CurrentOrdersHP and overwrites both counter strings whenever its
     * callback fires.
     */
    public void showCurrentOrders() {
        new CurrentOrdersHP(mActivity).counters(new CurrentOrdersCounterListener() {
            @Override
            public void onListener(int topDelivery, int offerAt) {
                mCounterTopDelivery = String.valueOf(topDelivery);
                mCounterOfferat = String.valueOf(offerAt);
            }
        });
    }
}
