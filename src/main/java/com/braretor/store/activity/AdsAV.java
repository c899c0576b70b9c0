/*
 * Shows up to three store ads for the signed-in user's area. onCreate sets the layout and action
 * bar, then checkConnection either shows a retry error when offline or calls runOnline, which
 * builds the list and then loads ads. loadAds queries the Ad collection and moves mRoot into a
 * content, empty or error state. After a successful query it writes seenAd to true under the
 * user's Restaurant node. onResume repeats the version check and the sign-out query each time the
 * screen returns.
 */
package com.braretor.store.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.R;
import com.braretor.store.adapter.AdAdapter;
import com.braretor.store.fbmodel.Ad;
import com.braretor.store.fbmodel.User;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.AppVersionHelper;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.SignOut;
import com.braretor.store.viewholder.ActionBarSimpleVH;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsAV extends AppCompatActivity {
    /**
     * Progress layout that switches between loading, error, empty and content states; assigned in
     * checkConnection before any query callback can use it.
     */
    private ProgressLinearLayout mRoot;
    private RecyclerView mRecycler;

    // Adapter
    private AdAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_ads);
        initActionBar();
        checkConnection();
    }

    private void initActionBar() {
        ActionBarSimpleVH actionBar = new ActionBarSimpleVH(AdsAV.this);
        actionBar.mTxtTitle.setText(R.string.administration_ads);
        actionBar.mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes this screen.
                finish();
            }
        });
    }

    private void checkConnection() {
        mRoot = findViewById(R.id.adsAV_progress);
        mRoot.showLoading();
        if (!Mtd.isConnected(this)) {
            // The retry button calls checkConnection again, which shows loading and re-checks;
            // runOnline starts only once a connection is found.
            mRoot.showError(R.drawable.wifi_gray_250,
                    getString(R.string.no_connection_to_internet),
                    getString(R.string.check_your_internet_connection),
                    getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkConnection();
                        }
                    });
            return;
        }
        runOnline();

    }

    private void runOnline() {
        initUI();
        loadAds();
    }

    private void initUI() {
        mRecycler = findViewById(R.id.adsAV_recycler);
        mRecycler.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(manager);
        mAdapter = new AdAdapter(this);
        mRecycler.setAdapter(mAdapter);
    }

    private void loadAds() {
        // Without an area the whereIn filter below has no user value to match, so the screen
        // closes with a toast instead of querying.
        if (TextUtils.isEmpty(Auth.getCurrentUser().getArea())) {
            finish();
            Mtd.toast(R.string.missid_info, this);
            return;
        }

        // Matches ads with userType "store" whose areaId is the user's area or "all", newest date
        // first, with at most 3 results.
        Mtd.query(Firebase.ST_Col.Ad.name())
                .whereEqualTo(Ad.Key.userType.name(), "store")
                .whereIn(Ad.Key.areaId.name(), Arrays.asList(Auth.getCurrentUser().getArea(), "all"))
                .orderBy(Ad.Key.date.name(), Query.Direction.DESCENDING)
                .limit(3)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // When Mtd.isQuery rejects the result, or no document converts to an Ad, the
                    // same "not found" empty state is shown.
                    if (Mtd.isQuery(task.getResult())) {
                        List<Ad> list = new ArrayList<>();
                        for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                            Ad ad = snapshot.toObject(Ad.class);
                            // Documents that toObject turns into null are skipped rather than
                            // shown as blank rows.
                            if (ad != null) {
                                list.add(ad);
                            }
                        }
                        if (!list.isEmpty()) {
                            // Clearing before addAll replaces the list instead of appending to
                            // earlier results.
                            mAdapter.mList.clear();
                            mAdapter.mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            mRoot.showContent();
                        } else {
                            mRoot.showEmpty(null, getString(R.string.not_found_ads), null);
                        }
                    } else {
                        mRoot.showEmpty(null, getString(R.string.not_found_ads), null);
                    }
                    // Runs on any successful query, including one that found no ads.
                    Mtd.db()
                            .child("Restaurant")
                            .child(Auth.uID())
                            .child(User.KEYS.seenAd.name())
                            .setValue(true);
                } else {
                    // A failed query shows its error text in the empty state, with no retry
                    // action.
                    mRoot.showEmpty(null, getString(R.string.error_while_handling_data), null);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so both checks happen on first launch as well
        // as on every return to the screen.
        super.onResume();
        AppVersionHelper.checkVersion(this);
        new SignOut(this, false).query();
    }
}
