/*
 * Lets the user pick one or more buyer regions, or type text, from a list dialog, loading all
 * regions from the database when none were passed in. show stores the listener, fetches regions if
 * needed, and afterRegions builds the list items and an id-to-region map, filtered to one area
 * when setAreaId was called before show. It then opens a DialogItemsHP whose selected ids are
 * mapped back to BuyerRegion objects before the listener receives them; typed text is passed
 * through unchanged.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;

import com.braretor.store.R;
import com.braretor.store.fbmodel.BuyerRegion;
import com.braretor.store.global.Mtd;
import com.braretor.store.localmodel.ItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogBuyerRegions {

    private final boolean              mIsAll;
    private final boolean              mIsMulti;
    private final String               mTitle;
    private final boolean              mIsInput;
    private final Activity             mActivity;
    /**
     * Read only in afterRegions, so it must be set before show for the area filter to apply.
     */
    private       String               mAreaId;
    private       List<BuyerRegion>    mRegions;
    private       Listener             mListener;
    private       List<ItemModel>      mItems;
    /**
     * Rebuilt on each afterRegions call and keyed by region id; it turns selected ids back into
     * regions.
     */
    public  Map<String, BuyerRegion> mMapRegions;
    private DialogItemsHP mDialog;

    public void setAreaId(String areaId) {
        mAreaId = areaId;
    }

    /**
     * Uses the default title resource and passes isInput, while the other factory takes a custom
     * title and always disables input.
     */
    public static DialogBuyerRegions newInstance(boolean isMulti, boolean isAll, Activity activity, List<BuyerRegion> regions, boolean isInput) {
        String title = activity.getString(R.string.select_buyer_regions);
        return new DialogBuyerRegions(title, isMulti, isAll, activity, regions, isInput);
    }

    public static DialogBuyerRegions newInstance(String title, boolean isMulti, boolean isAll, Activity activity, List<BuyerRegion> regions) {
        return new DialogBuyerRegions(title, isMulti, isAll, activity, regions, false);
    }

    public DialogBuyerRegions(String title, boolean isMulti, boolean isAll, Activity activity, List<BuyerRegion> regions, boolean isInput) {
        mRegions = regions;
        mActivity = activity;
        mTitle = title;
        mIsMulti = isMulti;
        mIsAll = isAll;
        mIsInput = isInput;
    }

    public interface Listener {
        void onSelected(List<BuyerRegion> regions);
        void onInput(String text);
    }

    public void show(Listener listener) {
        mListener = listener;
        // A null or empty list triggers a fetch of all regions; an empty fetch result shows a
        // toast, opens no dialog and never calls the listener.
        if (mRegions == null || mRegions.isEmpty()) {
            BuyerRegion.Database.getAll(new BuyerRegion.Listener() {
                @Override
                public void onListener(List<BuyerRegion> buyerRegions) {
                    if (!buyerRegions.isEmpty()) {
                        mRegions = buyerRegions;
                        afterRegions();
                    } else {
                        Mtd.toast(R.string.no_buyer_regions, mActivity);
                    }
                }
            });
        } else {
            afterRegions();
        }
    }

    private void afterRegions() {
        mMapRegions = new HashMap<>();
        mItems = new ArrayList<>();
        // With an area set, only regions of that area are listed, labelled with the area name
        for (BuyerRegion region : mRegions) {
            // While filtering, a region with an empty area id is skipped even if other fields
            // match.
            if (!TextUtils.isEmpty(mAreaId)) {
                if (!TextUtils.isEmpty(region.getAreaId()) && region.getAreaId().equals(mAreaId)) {
                    mItems.add(new ItemModel(region.getId(), region.getName() + "\n#" + region.getAreaName()));
                    mMapRegions.put(region.getId(), region);
                }
            } else {
                mItems.add(new ItemModel(region.getId(), region.getName()));
                mMapRegions.put(region.getId(), region);
            }
        }

        // The sizes differ when two regions share an id, e.g. 3 items but 2 map keys, because the
        // map keeps only the last; then a toast is shown and no dialog opens.
        if (mMapRegions.isEmpty() || mItems.isEmpty() || mMapRegions.size() != mItems.size()) {
            Mtd.toast(R.string.no_buyer_regions, mActivity);
            return;
        }

        mDialog = new DialogItemsHP(mItems, mTitle, mActivity, mIsMulti, mIsAll, true, null, InputType.TYPE_CLASS_TEXT, R.layout.dialog_items, mIsInput, new DialogItemsHP.Listener() {
            @Override
            public void onSelected(List<String> ids) {
                List<BuyerRegion> list = new ArrayList<>();
                // Ids are looked up in the order the dialog returns them, so the listener receives
                // regions in that order.
                for (int i = 0; i < ids.size(); i++) {
                    list.add(mMapRegions.get(ids.get(i)));
                }

                if (ids.size() != list.size()) {
                    Mtd.toast(R.string.missid_info, mActivity);
                    return;
                }

                mListener.onSelected(list);
            }

            @Override
            public void onInput(String text) {
                mListener.onInput(text);
            }


        });

        mDialog.run();
    }
}
