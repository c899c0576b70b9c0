/*
 * Loads the Offerat restaurants for the signed-in user, lets the user pick one or more through
 * DialogItemsHP, and returns the chosen OfferatRestaurant objects. show() fetches them
 * asynchronously and builds two id-keyed structures: a label list for display and a map back to
 * the objects. Only then does it open the picker. Selected ids are mapped back through that map
 * before the caller's listener runs.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;

import com.braretor.store.R;
import com.braretor.store.fbmodel.OfferatRestaurant;
import com.braretor.store.global.Mtd;
import com.braretor.store.localmodel.ItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogOffRestaurants {

    private final Activity mActivity;
    private final boolean mIsMulti;
    private final boolean mIsAll;
    private final String mTitle;

    public static DialogOffRestaurants newInstance(String title, boolean isMulti, boolean isAll, Activity activity) {
        return new DialogOffRestaurants(title, isMulti, isAll, activity);
    }

    public DialogOffRestaurants(String title, boolean isMulti, boolean isAll, Activity activity) {
        mActivity = activity;
        mIsMulti = isMulti;
        mIsAll = isAll;
        mTitle = title;
    }

    public void show(final OfferatRestaurant.Listener listener) {
        // Both collections are filled inside the fetch callback and read later by onSelected, so
        // they are declared here to stay reachable from both callbacks.
        final Map<String, OfferatRestaurant> mapShop = new HashMap<>();
        final List<ItemModel> listItem = new ArrayList<>();

        OfferatRestaurant.Database.getOfferatRestaurantsFor(Auth.uID(), new OfferatRestaurant.Listener() {
            @Override
            public void onListener(List<OfferatRestaurant> list) {
                if (list.size() > 0) {
                    for (OfferatRestaurant restaurant : list) {
                        // The label is the localized name, plus a second line "- chain" when a
                        // chain name exists; for example, name "A" with chain "B" gives "A\n- B".
                        String label = restaurant.getName().localized(mActivity) +
                                (!TextUtils.isEmpty(restaurant.getChainName()) ?
                                        "\n- " + restaurant.getChainName() : "");
                        listItem.add(new ItemModel(restaurant.getId(), label));
                        mapShop.put(restaurant.getId(), restaurant);
                    }
                    // The sizes differ when two restaurants share an id, because the map keeps one
                    // entry per id while the list keeps both. For example, 3 restaurants with one
                    // repeated id give a map of 2 and a list of 3, so the picker is not shown and
                    // a toast appears instead.
                    if (mapShop.size() > 0 && listItem.size() > 0 && mapShop.size() == listItem.size()) {
                        // The picker is searchable, has no preselection (null), uses a text
                        // keyboard and the dialog_items layout, and has no input row. The title
                        // falls back to the select-restaurant string when mTitle is empty.
                        DialogItemsHP dialogItemsHP = new DialogItemsHP(listItem,
                                !TextUtils.isEmpty(mTitle) ? mTitle : mActivity.getString(R.string.select_offerat_restaurant),
                                mActivity, mIsMulti, mIsAll, true, null,
                                InputType.TYPE_CLASS_TEXT, R.layout.dialog_items, false, new DialogItemsHP.Listener() {
                            @Override
                            public void onSelected(List<String> list) {
                                List<OfferatRestaurant> selectedList = new ArrayList<>();
                                for (int i = 0; i < list.size(); i++) {
                                    selectedList.add(mapShop.get(list.get(i)));
                                }
                                if (list.size() != selectedList.size()) {
                                    Mtd.toast(R.string.missid_info, mActivity);
                                    return;
                                }
                                listener.onListener(selectedList);
                            }

                            @Override
                            public void onInput(String input) {

                            }
                        });
                        dialogItemsHP.run();
                    } else {
                        // shops is empty
                        Mtd.toast(R.string.no_shops, mActivity);
                    }
                } else {
                    // shops is empty
                    Mtd.toast(R.string.no_shops, mActivity);
                }
            }
        });
    }
}
