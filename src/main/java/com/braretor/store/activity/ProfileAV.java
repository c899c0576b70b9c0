/*
 * Shows a user's profile: the name, and for captains a star-rating summary, with individual
 * ratings listed below. The caller must pass non-empty "user_id" and "user_table" extras, or the
 * activity finishes. Once online, runOnline builds the views and reads the user record from the
 * database node named by table and id. Only after that record loads does it create the adapter and
 * read the user's ratings. calcRating fills the shared mList and adapter and passes per-star
 * counts and the average to setRatings, while onResume sends signed-out users to login.
 */
package com.braretor.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.braretor.store.R;
import com.braretor.store.adapter.ProfileRatingsAdapter;
import com.braretor.store.fbmodel.Rating;
import com.braretor.store.fbmodel.User;
import com.braretor.store.global.Mtd;
import com.braretor.store.localmodel.LocalRating;
import com.braretor.store.utils.ActionBarVH;
import com.braretor.store.utils.AppVersionHelper;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.SignOut;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ProfileAV extends AppCompatActivity {
    /**
     * Database table and key of the profile owner, read from intent extras in checkConnection;
     * both must be non-empty before any query runs.
     */
    private String mUserId;
    private String mUserTable;
    private ProgressRelativeLayout mProgress;
    private ActionBarVH mAppBar;
    private TextView mTxtName;
    /**
     * Rating summary section, made visible only for Captain profiles.
     */
    private LinearLayout mLinRating;
    /**
     * Count labels per star bucket, from one star in mTxt_1 up to five stars in mTxt_5.
     */
    private TextView mTxt_1;
    private TextView mTxt_2;
    private TextView mTxt_3;
    private TextView mTxt_4;
    private TextView mTxt_5;
    private MaterialRatingBar mRatingBar;
    private RecyclerView mRecycler;
    private LinearLayoutManager mLinManager;
    private ProfileRatingsAdapter mAdapter;
    /**
     * Backing list of mAdapter. setAdapter creates it, and calcRating appends to it and notifies
     * the adapter after each add.
     */
    private List<LocalRating> mList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_profile);
        // A null intent finishes here; checkConnection checks again because its retry path can run
        // it later.
        if (getIntent() == null) finish();
        else checkConnection();
    }

    private void checkConnection() {
        mProgress = findViewById(R.id.avProfile_pRelative_root);
        if (!Mtd.isConnected(this)) {
            // Offline: the retry button calls this method again, and the extras are read only once
            // a connection is present.
            mProgress.showError(R.drawable.wifi_gray_250,
                    getString(R.string.no_connection_to_internet),
                    getString(R.string.check_your_internet_connection),
                    getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkConnection();
                        }
                    });
        } else {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            mUserId = intent.getStringExtra("user_id");
            mUserTable = intent.getStringExtra("user_table");
            // If either extra is missing or empty, the activity closes without querying.
            if (TextUtils.isEmpty(mUserId)
                    || TextUtils.isEmpty(mUserTable)) finish();
            else runOnline();
        }
    }

    private void runOnline() {
        // Loading shows until loadUserData switches to content or to an empty state.
        mProgress.showLoading();
        initUI();
        loadUserData();
    }

    private void initActionBar() {
        mAppBar = new ActionBarVH(this);
        mAppBar.mTxtTitle.setText("");
        mAppBar.mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAppBar.mImgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mtd.refreshAV(ProfileAV.this);
            }
        });
        mAppBar.mImgMyOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvLauncher.launchTaskLevelAV(null, ProfileAV.this);
            }
        });
        mAppBar.mImgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvLauncher.launchHomeAV("all", ProfileAV.this, true, null);
            }
        });
    }

    private void initUI() {
        mLinRating = findViewById(R.id.avProfile_lin_rating);
        initActionBar();
        mTxtName = findViewById(R.id.avProfile_txt_name);
        mTxt_5 = findViewById(R.id.avProfile_txt_5Stars_users);
        mTxt_4 = findViewById(R.id.avProfile_txt_4Stars_users);
        mTxt_3 = findViewById(R.id.avProfile_txt_3Stars_users);
        mTxt_2 = findViewById(R.id.avProfile_txt_2Stars_users);
        mTxt_1 = findViewById(R.id.avProfile_txt_1Star_users);
        mRatingBar = findViewById(R.id.avProfile_ratingBar);
        // Indicator mode makes the bar display-only, so it only shows the computed average.
        mRatingBar.setIsIndicator(true);
        initRecycler();
        ViewCompat.setNestedScrollingEnabled(mRecycler, false);
    }

    private void initRecycler() {
        mRecycler = findViewById(R.id.avProfile_recycler);
        // Fixed size tells RecyclerView that adapter changes do not alter its own dimensions,
        // which saves layout passes.
        mRecycler.setHasFixedSize(true);
        mLinManager = new LinearLayoutManager(this);
        mLinManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(mLinManager);
    }

    private void loadUserData() {
        Mtd.db().child(mUserTable).child(mUserId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot ds) {
                        // A snapshot rejected by Mtd.isThisDsOk and a null User both end in the
                        // same not-found empty state.
                        if (!Mtd.isThisDsOk(ds)) {
                            mProgress.showEmpty(null,
                                    getString(R.string.user_not_found), null);
                            return;
                        }
                        User user = ds.getValue(User.class);
                        if (user == null) {
                            mProgress.showEmpty(null,
                                    getString(R.string.user_not_found), null);
                            return;
                        }
                        if (!TextUtils.isEmpty(user.getName()))
                            mTxtName.setText(user.getName());
                        // Only "Restaurant" and "Captain" get an icon, and only Captain shows the
                        // rating section. Any other table shows just the name, though ratings are
                        // still loaded for every table.
                        if (mUserTable.equals("Restaurant"))
                            mTxtName.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.restaurant_color_128px, 0, 0);
                        else if (mUserTable.equals("Captain")) {
                            mLinRating.setVisibility(View.VISIBLE);
                            mTxtName.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.airplane_color_128px, 0, 0);
                        }
                        // setAdapter must run before loadUserRatings because calcRating appends to
                        // mList and notifies mAdapter. showContent runs right after, so the
                        // profile appears while ratings are still loading.
                        setAdapter();
                        loadUserRatings();
                        mProgress.showContent();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A read failure shows an error empty state instead of the profile.
                        mProgress.showEmpty(R.drawable.error_color_250
                                , getString(R.string.error_while_handling_data), null);
                    }
                });
    }

    private void setAdapter() {
        mList = new ArrayList<>();
        mAdapter = new ProfileRatingsAdapter(mList, this);
        mRecycler.setAdapter(mAdapter);
    }

    private void loadUserRatings() {
        Mtd.db().child("User_Rating").child(mUserId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot ds) {
                        // A missing node, or one with no children, resets the bar to 0 and every
                        // label to a zero count.
                        if (!ds.exists()) setRatings(0, 0, 0,
                                0, 0, 0, 0);
                        else {
                            if (ds.getChildrenCount() > 0) calcRating(ds);
                            else setRatings(0, 0, 0,
                                    0, 0, 0, 0);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A ratings failure only shows a toast; the profile already shown stays.
                        Mtd.toast(R.string.error_while_handling_data, ProfileAV.this);
                    }
                });
    }

    private void calcRating(DataSnapshot ds) {
        float total = 0;
        int noOfRating = 0;
        int noOf5Stars = 0;
        int noOf4Stars = 0;
        int noOf3Stars = 0;
        int noOf2Stars = 0;
        int noOf1Star = 0;
        // Worked example: entries with stars "5", "4" and "3.5" give total 12.5 over 3 ratings, an
        // average of about 4.17, with one five-star and two four-star counts.
        for (DataSnapshot snap : ds.getChildren()) {
            if (snap.exists()) {
                Rating rate = snap.getValue(Rating.class);
                if (rate == null) continue;
                if (!TextUtils.isEmpty(rate.getStars())) {
                    // stars is stored as a string and must parse as a number. Buckets are upper
                    // bounds: 3.5 goes to four stars, 1.2 to two stars, and 0 or below to one
                    // star. A value above 5 adds to total and count but to no bucket.
                    float star = Float.parseFloat(rate.getStars());
                    total += star;
                    if (star <= 1f) noOf1Star++;
                    else if (star <= 2f) noOf2Stars++;
                    else if (star <= 3f) noOf3Stars++;
                    else if (star <= 4f) noOf4Stars++;
                    else if (star <= 5f) noOf5Stars++;
                    noOfRating++;
                }
                // Each existing entry is listed with its child key as user id. This includes one
                // with empty stars, which is left out of the average.
                LocalRating localRating = new LocalRating();
                localRating.setUser_id(snap.getKey());
                localRating.setRating(rate);
                mList.add(localRating);
                mAdapter.notifyDataSetChanged();
            }
        }
        // When no entry has stars, setRatings is not called and the labels keep their layout text.
        if (noOfRating > 0)
            setRatings(total / noOfRating, noOfRating, noOf5Stars,
                    noOf4Stars, noOf3Stars, noOf2Stars, noOf1Star);
    }

    private void setRatings(float rating, int no_of_raters,
                            int no5_stars, int no4_stars, int no3_stars,
                            int no2_stars, int no1_stars) {
        // Each label shows the count, a space, then the localized user string, so a count of 2
        // becomes "2 " followed by that string.
        mRatingBar.setRating(rating);
        String total5 = no5_stars + " " + getString(R.string.user);
        String total4 = no4_stars + " " + getString(R.string.user);
        String total3 = no3_stars + " " + getString(R.string.user);
        String total2 = no2_stars + " " + getString(R.string.user);
        String total1 = no1_stars + " " + getString(R.string.user);
        mTxt_5.setText(total5);
        mTxt_4.setText(total4);
        mTxt_3.setText(total3);
        mTxt_2.setText(total2);
        mTxt_1.setText(total1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a user who has signed out is sent to login on return. When
        // signed in, the version check and the SignOut query run each time.
        if (!Auth.isSignedIn()) AvLauncher.launchLoginAV(this);
        else {
            AppVersionHelper.checkVersion(this);
            new SignOut(this, false).query();
        }
    }
}
