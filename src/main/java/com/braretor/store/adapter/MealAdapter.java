/*
 * Drives a RecyclerView of Food rows for menu management, drawing each row either as a category
 * header or as a meal row depending on its id. Rows come from the public mShowList, which callers
 * fill, and the two constructor flags decide whether meal rows show a delete icon and a drag
 * handle. A meal row's switch flips the food's "visible" field in the document at
 * Menu/{restaurantId}/foods/{id} and mirrors the change locally once the write succeeds. Its
 * delete icon removes that document after a confirmation dialog. Row taps and finished deletions
 * are reported through the Food.FoodListener given to the constructor.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Category;
import com.braretor.store.fbmodel.Food;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.DialogInform;
import com.braretor.store.viewholder.ItemMealsCategoryVH;
import com.braretor.store.viewholder.ItemOfferatItemVH;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    /**
     * Called with a one-element list holding the tapped meal, or with an empty list once a delete
     * has succeeded, so the two cases differ in list size.
     */
    private Food.FoodListener mMealListener;

    private static final int ITEM_VIEW_TYPE_MEAL = 0;
    private static final int ITEM_VIEW_TYPE_CATEGORY = 1;
    /**
     * Set once in the constructor: mIsArrangable shows the drag handle on meal rows and
     * mIsRemovable shows the delete icon.
     */
    private boolean mIsArrangable;
    private boolean mIsRemovable;


    public MealAdapter(boolean isArrangable, boolean isRemovable, Activity activity, Food.FoodListener mealListener) {
        this.mActivity = activity;
        this.mMealListener = mealListener;
        this.mIsArrangable = isArrangable;
        this.mIsRemovable = isRemovable;
    }

    public List<Food> mMainList = new ArrayList<>();

    /**
     * Rows the adapter draws. getItemCount, getItemViewType, binding and hideFood all index into
     * this list, so the positions handed to hideFood refer to it.
     */
    public List<Food> mShowList = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only the two constants below, so every type it produces gets a
        // holder here.
        switch (viewType) {
            case ITEM_VIEW_TYPE_CATEGORY:
                return new ItemMealsCategoryVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meals_category, parent, false));
            case ITEM_VIEW_TYPE_MEAL:
                return new ItemOfferatItemVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offerat_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final Food meal = mShowList.get(position);
        // Nothing below runs in this case, so the holder keeps the layout as it was inflated.
        if (meal == null || TextUtils.isEmpty(meal.getId())) {
            return;
        }

        if (holder instanceof ItemMealsCategoryVH) {
            final ItemMealsCategoryVH categoryVH = (ItemMealsCategoryVH) holder;
            // The category name is written later by an asynchronous callback that holds this
            // holder, and keeping the holder out of recycling means that text cannot land on a row
            // rebound to other data in the meantime.
            categoryVH.setIsRecyclable(false);

            if (!TextUtils.isEmpty(meal.getCategoryId())) {
                // Looks the category up by restaurant id and category id. A header with an empty
                // categoryId makes no lookup and keeps its inflated text.
                Category.Database.getSingle(meal.getRestaurantId(), meal.getCategoryId(), new Category.CategoryListener() {
                    @Override
                    public void onListener(List<Category> categories) {
                        // Only an exact single match sets the text, wrapped as "** name **"; for
                        // example, a category named Drinks shows "** Drinks **". No match or
                        // several matches leave the header unchanged.
                        if (categories.size() == 1) {
                            Category category = categories.get(0);
                            categoryVH.mTxtCategory.setText("** " + category.getName().localized(mActivity) + " **");
                        }
                    }
                });
            }
        } else if (holder instanceof ItemOfferatItemVH) {
            final ItemOfferatItemVH itemVH = (ItemOfferatItemVH) holder;
            itemVH.setIsRecyclable(false);

            // An empty localized name falls back to the text from Mtd.initString().
            if (!TextUtils.isEmpty(meal.getName().localized(mActivity))) {
                itemVH.mTxtTitle.setText(meal.getName().localized(mActivity));
            } else {
                itemVH.mTxtTitle.setText(Mtd.initString());
            }

            // When mIsRemovable is false the icon's visibility is not set here, so it keeps the
            // layout's default. A tap calls Mtd.dismissAlert and then asks for confirmation before
            // anything is deleted.
            if (mIsRemovable) {
                itemVH.mImgDelete.setVisibility(View.VISIBLE);
                itemVH.mImgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mtd.dismissAlert();
                        dialogConfirmDeleteMeal(meal);
                    }
                });
            }

            itemVH.mSwtVisibility.setVisibility(View.VISIBLE);
            // The switch starts from the food's current flag. A tap calls hideFood directly with
            // the position captured at bind time, with no confirmation step.
            itemVH.mSwtVisibility.setOpened(meal.isVisible());
            itemVH.mSwtVisibility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFood(position);
                }
            });

            // The handle is shown but is neither clickable nor focusable, so it does not consume
            // taps itself.
            if (mIsArrangable) {
                itemVH.mImgDrag.setVisibility(View.VISIBLE);
                itemVH.mImgDrag.setClickable(false);
                itemVH.mImgDrag.setFocusable(false);
            } else {
                itemVH.mImgDrag.setVisibility(View.GONE);
            }

            itemVH.mFrameRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, the tap only shows a toast and the listener is not called.
                    if (!Mtd.isConnected(mActivity)) {
                        Mtd.toast(R.string.check_your_internet_connection, mActivity);
                        return;
                    }
                    // The listener gets the meal only when the restaurant, category and food ids
                    // are all non-empty, the same rule the delete dialog applies.
                    if (meal != null && !TextUtils.isEmpty(meal.getRestaurantId()) && !TextUtils.isEmpty(meal.getCategoryId())
                            && !TextUtils.isEmpty(meal.getId())) {
                        mMealListener.onListener(Arrays.asList(meal));
                    } else {
                        Mtd.toast(R.string.missid_info, mActivity);
                    }
                }
            });
        }
    }

    private void dialogFoodVisibility(final int position) {
        final Food food = mShowList.get(position);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_confirm, null);
        builder.setView(view);

        TextView txtTitle = view.findViewById(R.id.dialogConfirm_txt_title);
        TextView txtMessage = view.findViewById(R.id.dialogConfirm_txt_message);
        TextView txtPositive = view.findViewById(R.id.dialogConfirm_txt_positive);
        txtPositive.setBackgroundResource(R.drawable.square_violet);
        TextView txtNegative = view.findViewById(R.id.dialogConfirm_txt_negative);
        txtTitle.setText(mActivity.getString(food.isVisible() ? R.string.close_food : R.string.open_food));
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(food.getName().localized(mActivity));

        final AlertDialog alertDialog = builder.create();
        txtPositive.setText(mActivity.getString(food.isVisible() ? R.string.close_1 : R.string.open));
        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Mtd.showLoading(mActivity);
                hideFood(position);
            }
        });
        txtNegative.setText(R.string.back);
        txtNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Writes the opposite of the food's current visible flag to its document, touching only that
     * field; for example, a visible food (true) gets {"visible": false}. The food is read from
     * mShowList at the given position when the method runs.
     */
    private void hideFood(final int position) {
        final Food food = mShowList.get(position);
        Map<String, Object> data = new HashMap<>();
        data.put("visible", !food.isVisible());
        Mtd.fs().collection("Menu").document(food.getRestaurantId())
                .collection("foods").document(food.getId())
                .update(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The local flag is flipped only after the write succeeds, so on failure
                        // the toast is shown and the model keeps its old value. Continuing the
                        // example, !true stores false locally.
                        mShowList.get(position).setVisible(!food.isVisible());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Mtd.toast(R.string.onFailure, mActivity);
                    }
                });
    }

    /**
     * Builds a confirmation dialog from the dialog_confirm layout with the meal's localized name
     * as the message. The document is deleted only from the positive button.
     */
    private void dialogConfirmDeleteMeal(final Food meal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_confirm, null);
        builder.setView(view);

        TextView txtTitle = view.findViewById(R.id.dialogConfirm_txt_title);
        TextView txtMessage = view.findViewById(R.id.dialogConfirm_txt_message);
        TextView txtPositive = view.findViewById(R.id.dialogConfirm_txt_positive);
        txtPositive.setBackgroundResource(R.drawable.square_violet);
        TextView txtNegative = view.findViewById(R.id.dialogConfirm_txt_negative);
        txtTitle.setText(mActivity.getString(R.string.do_you_want_to_delete_meal));
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(meal.getName().localized(mActivity));

        final AlertDialog alert = builder.create();
        txtPositive.setText(R.string.delete);
        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed only after both checks pass, so when offline or when ids
                // are missing it stays open behind the toast.
                if (!Mtd.isConnected(mActivity)) {
                    Mtd.toast(R.string.check_your_internet_connection, mActivity);
                    return;
                }
                if (meal != null && !TextUtils.isEmpty(meal.getRestaurantId()) && !TextUtils.isEmpty(meal.getCategoryId())
                        && !TextUtils.isEmpty(meal.getId())) {
                    alert.dismiss();
                    Mtd.showLoading(mActivity);
                    // Deletes the document at Menu/{restaurantId}/foods/{id}, the same path that
                    // hideFood updates.
                    Mtd.fs().collection("Menu").document(meal.getRestaurantId())
                            .collection("foods").document(meal.getId())
                            .delete()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    DialogInform.newInstance(mActivity.getString(R.string.meal_deleted_successfully),
                                                    null, null, null, mActivity)
                                            .show();
                                    // Shows the success dialog, then signals the listener with an
                                    // empty list rather than the deleted meal.
                                    mMealListener.onListener(new ArrayList<Food>());
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // On failure only a toast is shown, because the dialog was
                                    // already dismissed before the delete started.
                                    Mtd.toast(R.string.onFailure, mActivity);
                                }
                            });
                } else {
                    Mtd.toast(R.string.missid_info, mActivity);
                }
            }
        });
        txtNegative.setText(R.string.back);
        txtNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }


    @Override
    public int getItemCount() {
        return mShowList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A row whose id is the sentinel "new_meals_category" is drawn as a category header. A
        // row without an id is a meal row, which onBindViewHolder then skips.
        if ("new_meals_category".equals(mShowList.get(position).getId())) {
            return ITEM_VIEW_TYPE_CATEGORY;
        } else {
            return ITEM_VIEW_TYPE_MEAL;
        }
    }


}
