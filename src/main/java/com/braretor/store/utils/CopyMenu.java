/*
 * Copies one restaurant's menu categories and foods into another restaurant's menu through a chain
 * of dialogs that ends in one Firestore write batch. The user picks a source restaurant in one
 * picker dialog, a target in a second, and confirms; only after the confirm click are the source's
 * categories and then its foods read and queued as set operations under the target's "Menu"
 * document. The chosen restaurants and the batch live in fields so the nested callbacks can share
 * them. A single commit writes everything, ending in an inform dialog on success or a failure
 * toast.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.WriteBatch;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Category;
import com.braretor.store.fbmodel.Food;
import com.braretor.store.fbmodel.OfferatRestaurant;
import com.braretor.store.global.Mtd;

import java.util.List;

public class CopyMenu {

    /**
     * Used for every string lookup, dialog and toast in the flow.
     */
    private       Activity           mActivity;
    private       OfferatRestaurant  mSourceRestaurant;
    private       OfferatRestaurant  mTargetRestaurant;
    /**
     * Created at the confirm click and filled by both the category and food callbacks, so all
     * writes go out in one commit.
     */
    private       WriteBatch         mBatch;

    public static CopyMenu newInstance(Activity activity) {
        return new CopyMenu(activity);
    }

    public CopyMenu(Activity activity) {
        mActivity = activity;
    }

    public void run() {
        DialogOffRestaurants.newInstance(mActivity.getString(R.string.select_offerat_restaurants_to_copy_from), false, false, mActivity).show(new OfferatRestaurant.Listener() {
            @Override
            public void onListener(List<OfferatRestaurant> list) {
                // Exactly one restaurant must be picked; an empty or multiple selection ends the
                // flow with no message.
                if (list.size() != 1) {
                    return;
                }
                mSourceRestaurant = list.get(0);

                DialogOffRestaurants.newInstance(mActivity.getString(R.string.select_offerat_restaurants_to_copy_to), false, false, mActivity).show(new OfferatRestaurant.Listener() {
                    @Override
                    public void onListener(List<OfferatRestaurant> list) {
                        if (list.size() != 1) {
                            return;
                        }
                        mTargetRestaurant = list.get(0);
                        // Compared by id, so picking the same restaurant twice is stopped with a
                        // toast before anything is read.
                        if (mSourceRestaurant.getId().equals(mTargetRestaurant.getId())) {
                            Mtd.toast(R.string.can_not_copy_menu_for_same_restaurant, mActivity);
                            return;
                        }

                        // Built once and reused as the confirm text and again as the text of the
                        // success dialog.
                        String msg = mActivity.getString(R.string.from_restaurant) + " " +
                                mSourceRestaurant.getName().localized(mActivity) + " " +
                                mActivity.getString(R.string.to_rstaurant) + " " +
                                mTargetRestaurant.getName().localized(mActivity);

                        DialogConfirm.newInstance(mActivity.getString(R.string.copy_menu),
                                msg,
                                mActivity.getString(R.string.copy),
                                mActivity.getString(R.string.cancel),
                                mActivity).show(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Mtd.dismissAlert();
                                Mtd.showLoading(mActivity);
                                // A fresh batch per confirm, so operations queued by an earlier
                                // copy are never committed again.
                                mBatch = Mtd.batch();
                                Category.Database.getRestaurantCategories(mSourceRestaurant.getId(), new Category.CategoryListener() {
                                    @Override
                                    public void onListener(List<Category> list) {
                                        // With no categories the flow stops before foods are read
                                        // and nothing is written, even if the source has foods.
                                        if (list.size() <= 0) {
                                            Mtd.dismissLoading();
                                            Mtd.toast(R.string.no_categories, mActivity);
                                            return;
                                        }

                                        for (Category category : list) {
                                            // The source document id is kept, so set overwrites
                                            // any target category with the same id; other target
                                            // categories stay as they are.
                                            mBatch.set(Mtd.fs().collection("Menu")
                                                    .document(mTargetRestaurant.getId())
                                                    .collection("categories").document(category.getId()), category);
                                        }
                                        // Foods are read only inside the category callback so both
                                        // sets of writes land in the same batch.
                                        Food.Database.getRestaurantFoods(mSourceRestaurant.getId(), new Food.FoodListener() {
                                            @Override
                                            public void onListener(List<Food> list) {
                                                for (Food food : list) {
                                                    mBatch.set(Mtd.fs().collection("Menu")
                                                            .document(mTargetRestaurant.getId())
                                                            .collection("foods").document(food.getId()), food);

                                                }
                                                // A Firestore batch commit applies all queued writes
                                                // or none, so a failure leaves the target menu
                                                // unchanged.
                                                mBatch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void unused) {
                                                        Mtd.dismissLoading();
                                                        DialogInform.newInstance(mActivity.getString(R.string.menu_copied), msg, null, null, mActivity).show();
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        Mtd.dismissLoading();
                                                        Mtd.toast(R.string.onFailure, mActivity);
                                                    }
                                                });
                                            }
                                        });

                                    }
                                });

                            }
                        });
                    }
                });
            }
        });
    }
}
