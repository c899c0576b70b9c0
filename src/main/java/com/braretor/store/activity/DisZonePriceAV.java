/*
 * Lists the signed-in store's zone delivery prices, read once from Zone_Price/<user id> in the
 * Firebase database. onCreate checks sign-in and the intent, sets up the action bar and calls
 * checkConnection, which shows a retry screen when offline or otherwise calls runOnline. runOnline
 * shows the loading view, prepares the recycler and ZonePriceAdapter, then calls loadStatement.
 * loadStatement turns each child into a ZonePrice, fills in its key, store id and zone list, and
 * passes it to the adapter. It finally switches the progress layout to content, an empty state or
 * an error. onResume repeats the sign-in check and runs the version and sign-out checks whenever
 * the screen returns.
 */
package com.braretor.store.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.braretor.store.R;
import com.braretor.store.adapter.ZonePriceAdapter;
import com.braretor.store.fbmodel.ZonePrice;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.ActionBarVH;
import com.braretor.store.utils.AppVersionHelper;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.SignOut;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;

public class DisZonePriceAV extends AppCompatActivity {


    private ProgressLinearLayout mProgress;
    private RecyclerView mRecycler;
    private ZonePriceAdapter mAdapter;


    @Override
    protected void onResume() {
        super.onResume();
        if (!Auth.isSignedIn()) {
            AvLauncher.launchLoginAV(this);
            return;
        }
        AppVersionHelper.checkVersion(this);
        new SignOut(this, false).query();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_dis_zone_price);

        // A signed-out user is sent to login without finish(), so this activity is not closed here
        // and none of its views are prepared.
        if (!Auth.isSignedIn()) {
            AvLauncher.launchLoginAV(this);
            return;
        }
        if (getIntent() == null) {
            finish();
            return;
        }
        initActionBar();
        checkConnection();
    }

    private void initActionBar() {
        ActionBarVH actionBar = new ActionBarVH(this);
        actionBar.mTxtTitle.setText(R.string.delivery_price_dis_title);
        actionBar.mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBar.mImgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                                Mtd.refreshAV(DisZonePriceAV.this);
            }
        });
        actionBar.mImgMyOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AvLauncher.launchTaskLevelAV(null, DisZonePriceAV.this);
            }
        });

        actionBar.mImgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AvLauncher.launchHomeAV("all", DisZonePriceAV.this, true, null);
            }
        });
    }

    /**
     * The retry button calls this method again, and loading only starts once a connection check
     * passes.
     */
    private void checkConnection() {
        mProgress = findViewById(R.id.disDeliveryPricesAV_progress);
        if (!Mtd.isConnected(this)) {
            mProgress.showError(R.drawable.wifi_gray_250, this.getString(R.string.no_connection_to_internet), this.getString(R.string.check_your_internet_connection), this.getString(R.string.retry), new View.OnClickListener() {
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
        // The loading view stays up until loadStatement's callback picks content, empty or error.
        mProgress.showLoading();
        initUI();
        initAdapter();
        loadStatement();

    }

    private void initUI() {
        mRecycler = findViewById(R.id.disDeliveryPricesAV_recycler);
        LinearLayoutManager lin = new LinearLayoutManager(this);
        lin.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(lin);
    }

    /**
     * This must run after initUI, which assigns mRecycler.
     */
    private void initAdapter() {
        mAdapter = new ZonePriceAdapter(this);
        mRecycler.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void loadStatement() {
        // Starting from an empty adapter stops a repeated load from appending to the rows of an
        // earlier one.
        mAdapter.clearList();
        mAdapter.notifyDataSetChanged();
        // Auth.uID() is the path key under Zone_Price. Without it the user is sent to login and
        // nothing is read.
        if (TextUtils.isEmpty(Auth.uID())) {
            AvLauncher.launchLoginAV(this);
            return;
        }
        // A single-value read fetches the node once, so later database changes are not shown until
        // the data is loaded again.
        Mtd.db().child("Zone_Price").child(Auth.uID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                // Covers a store whose node is missing or empty.
                if (data == null || data.getValue() == null || !data.exists()) {
                    Mtd.showEmpty(mProgress, R.drawable.price_statement_color_512px, getString(R.string.no_dis_found), getString(R.string.no_dis_found_message));
                    return;
                }
                // Each child is one ZonePrice. Its key and the store id are not part of the stored
                // value, so both are set from the path.
                for (DataSnapshot dataShot: data.getChildren()) {
                    final ZonePrice zonePrice = dataShot.getValue(ZonePrice.class);
                    String key = dataShot.getKey();
                    if (zonePrice == null || TextUtils.isEmpty(key)) continue;
                    zonePrice.setCode(key);
                    zonePrice.setStoreId(Auth.uID());
                    if (zonePrice.getZoneMap() != null) {
                        // The map's values become the list form; the keys are dropped, and the
                        // order follows values().
                        zonePrice.setZoneList(new ArrayList<>(zonePrice.getZoneMap().values()));
                    }
                    mAdapter.addItem(zonePrice);
                    mAdapter.notifyDataSetChanged();
                }
                // A node can exist and still leave the adapter empty, because children are
                // skipped. With two children that both deserialise to null, listSize() is 0 and
                // the empty state shows; with one valid child it is 1 and the content shows.
                if (mAdapter.listSize() <= 0) {
                    Mtd.showEmpty(mProgress, R.drawable.price_statement_color_512px, getString(R.string.no_dis_found), getString(R.string.no_dis_found_message));
                    return;
                }
                mProgress.showContent();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read shows the error drawable with an empty message instead of the
                // retry screen.
                Mtd.showEmpty(mProgress, R.drawable.error_color_250, getString(R.string.error_while_handling_data), "");
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen on the home item, and the item is still passed to the superclass.
        if ((item.getItemId() == android.R.id.home)) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
