/*
 * Deletes every category and food document of one chosen restaurant's menu in a single write
 * batch. run shows a restaurant picker and then a confirm dialog, and only the confirm click shows
 * loading and calls delete. delete reads the categories, then the foods, queues a delete for each
 * document under that restaurant's "Menu" entry and commits once. mRestaurant is set by run and
 * read by delete, so delete relies on a restaurant having been chosen first.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.WriteBatch;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Category;
import com.braretor.store.fbmodel.Food;
import com.braretor.store.fbmodel.OfferatRestaurant;
import com.braretor.store.global.Mtd;

import java.util.List;

public class DeleteMenu {

    private       Activity          mActivity;
    /**
     * Set in run from the picker and read throughout delete and its callbacks.
     */
    private       OfferatRestaurant mRestaurant;

    public static DeleteMenu newInstance(Activity activity) {
        return new DeleteMenu(activity);
    }

    public DeleteMenu(Activity activity) {
        mActivity = activity;
    }

    public void run() {
        DialogOffRestaurants.newInstance(null, false, false, mActivity).show(new OfferatRestaurant.Listener() {
            @Override
            public void onListener(List<OfferatRestaurant> list) {
                // Exactly one restaurant must be picked; any other selection ends the flow with no
                // message.
                if (list.size() != 1) {
                    return;
                }
                mRestaurant = list.get(0);

                DialogConfirm.newInstance(mActivity.getString(R.string.delete_restaurant_menu),
                        mRestaurant.getName().localized(mActivity),
                        mActivity.getString(R.string.delete),
                        mActivity.getString(R.string.cancel),
                        mActivity).show(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is closed before loading shows; delete is responsible
                        // for dismissing the loading.
                        Mtd.dismissAlert();
                        Mtd.showLoading(mActivity);
                        delete();
                    }
                });
            }
        });
    }

    /**
     * Expects mRestaurant set and a loading indicator showing, which every exit path below
     * dismisses.
     */
    public void delete() {
        WriteBatch batch = Mtd.batch();

        Category.Database.getRestaurantCategories(mRestaurant.getId(), new Category.CategoryListener() {
            @Override
            public void onListener(List<Category> categories) {
                for (Category category : categories) {
                    batch.delete(Mtd.fs().collection("Menu")
                            .document(mRestaurant.getId())
                            .collection("categories").document(category.getId()));
                }
                // Foods are read only after the category deletes are queued, so both kinds go into
                // the same batch.
                Food.Database.getRestaurantFoods(mRestaurant.getId(), new Food.FoodListener() {
                    @Override
                    public void onListener(List<Food> foods) {
                        for (Food food : foods) {
                            batch.delete(Mtd.fs().collection("Menu")
                                    .document(mRestaurant.getId())
                                    .collection("foods").document(food.getId()));
                        }
                        // Checked after both reads, so a menu with only one kind is still deleted,
                        // e.g. 0 categories and 4 foods commit 4 deletes; only both empty skips
                        // the commit.
                        if (categories.size() <= 0 && foods.size() <= 0) {
                            Mtd.dismissLoading();
                            Mtd.toast(R.string.no_menu, mActivity);
                            return;
                        }
                        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Loading is dismissed for both outcomes before the result is
                                // shown.
                                Mtd.dismissLoading();
                                if (task.isSuccessful()) {
                                    DialogInform.newInstance(mActivity.getString(R.string.menu_deleted), null, null, null, mActivity).show();
                                    return;
                                }
                                Mtd.toast(R.string.onFailure, mActivity);

                            }
                        });
                    }
                });
            }
        });
    }
}
