/*
 * Reads every entry under "Restaurant" once and keeps those that pass isThisRestaurantOk. It then
 * shows a searchable spinner of their names headed by an "all stores" entry. setListener must be
 * called before run, because the listener is bound when the spinner is created. getList exposes
 * the store list, whose indexes line up with the spinner's names.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.braretor.store.R;
import com.braretor.store.fbmodel.User;
import com.braretor.store.global.Mtd;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.List;

public class AllStoreDialog {

    private Activity mActivity;
    private List<User> mStoreList;
    private ArrayList<String> mStoreNameList;
    private SpinnerDialog mStoreSpinner;
    private OnSpinerItemClick mOnSpinnerItemClick;

    public AllStoreDialog(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * An existing list is cleared in place, so a list returned earlier by getList sees the reset.
     */
    private void resetStoreList() {
        if (mStoreList != null) mStoreList.clear();
        else mStoreList = new ArrayList<>();
    }

    public void run() {
        resetStoreList();

        Mtd.db().child("Restaurant").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (Mtd.isThisDsOk(dataSnapshot)) {

                    // The null at index 0 matches the "all stores" label, so a size above 1 means
                    // at least one store. For example, two valid stores give [null, A, B] and
                    // names [all stores, A, B].
                    mStoreList.add(null);
                    for (DataSnapshot sS : dataSnapshot.getChildren()) {
                        if (sS == null) continue;
                        if (sS.getValue() == null) continue;
                        if (!sS.exists()) continue;

                        User m = sS.getValue(User.class);

                        String sId = sS.getKey();

                        if (m != null) m.setId(sId);

                        if (Mtd.isThisRestaurantOk(m) && !TextUtils.isEmpty(sId)) {
                            m.setId(sId);
                            mStoreList.add(m);
                        }
                    }

                    if (mStoreList.size() > 1) {
                        showSpinStores();
                    } else Mtd.toast(R.string.not_found_stores, mActivity);

                } else Mtd.toast(R.string.not_found_stores, mActivity);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Mtd.toast(R.string.error_while_handling_data, mActivity);
            }
        });
    }

    private void resetStoreNameList() {
        if (mStoreNameList != null) mStoreNameList.clear();
        else mStoreNameList = new ArrayList<>();
    }

    private void showSpinStores() {
        resetStoreNameList();

        // Names are built in the same order as mStoreList. A null or nameless entry after index 0
        // stops the loop with a toast, which leaves the two lists with different sizes.
        for (int iS = 0; iS < mStoreList.size(); iS++) {
            if (iS == 0)
                mStoreNameList.add(mActivity.getString(R.string.all_stores));
            else {
                User m = mStoreList.get(iS);
                if (m == null) {
                    Mtd.toast(R.string.missid_info, mActivity);
                    break;
                } else {
                    String sName = m.getName();
                    if (TextUtils.isEmpty(sName)) {
                        Mtd.toast(R.string.missid_info, mActivity);
                        break;
                    } else {
                        mStoreNameList.add(sName);
                    }
                }
            }
        }

        // The sizes match only when every store contributed a name, so each spinner position maps
        // to the same index in getList.
        if (mStoreNameList.size() == mStoreList.size()) {
            mStoreSpinner = new SpinnerDialog(mActivity, mStoreNameList, mActivity.getString(R.string.all_stores));
            mStoreSpinner.bindOnSpinerListener(mOnSpinnerItemClick);
            mStoreSpinner.showSpinerDialog();
        } else Mtd.toast(R.string.missid_info, mActivity);
    }

    public List<User> getList() {
        return mStoreList;
    }

    public void setListener(OnSpinerItemClick listener) {
        mOnSpinnerItemClick = listener;
    }
}
