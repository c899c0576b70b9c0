/*
 * Shows restaurant menu categories as spinner rows and lets the user rename or delete a category
 * through confirmation dialogs. Both the closed spinner and its dropdown build rows through
 * initView, where rows 0 and 1 are fixed prompt rows and every later row gets edit and delete
 * icons. Edit validates the typed name, then writes it to the category's "name" field in a
 * one-update batch. Delete queues the category document, then fetches that category's foods and
 * queues each food's deletion before committing one batch. Both writes show a loading indicator,
 * dismiss it on success or failure, toast the outcome and call Mtd.refreshAV so the screen reloads
 * either way.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.WriteBatch;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Food;
import com.braretor.store.fbmodel.Localizable;
import com.braretor.store.global.Mtd;
import com.braretor.store.localmodel.CustomSpinnerItem;
import com.braretor.store.utils.EdtHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows 0 and 1 show fixed text whatever the list holds at those indexes, and the row count is the
 * list size, so the caller's list must carry two leading entries for the first category to appear
 * at index 2.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<CustomSpinnerItem> {




    //=================================== POJO ======================================
    private Activity mActivity;



    //==================================== BIG BANG ===================================
    public CategorySpinnerAdapter(Activity activity, ArrayList<CustomSpinnerItem> mList) {
        // The layout resource is 0 because initView inflates item_category_spinner itself rather
        // than letting ArrayAdapter do it.
        super(activity, 0, mList);
        this.mActivity = activity;
    }


    //=============================== ADAPTER OVERRIDE ====================================
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner uses the same row builder as the dropdown, so a selected category
        // also shows its edit and delete buttons.
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    //========================================= PRIVATE =======================================


    // Position 0 is the "select" hint, position 1 the "add category" entry; the rest are editable categories
    private View initView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so each branch below sets the button visibility and the text
        // again to overwrite what the row showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_category_spinner, parent, false
            );
        }
        TextView txtTitle = convertView.findViewById(R.id.categorySpinnerItem_txt);
        ImageView imgEdit = convertView.findViewById(R.id.categorySpinnerItem_img_edit);
        ImageView imgDelete = convertView.findViewById(R.id.categorySpinnerItem_img_delete);
        LinearLayout layoutBtns = convertView.findViewById(R.id.categorySpinnerItem_lin_btns);

        if (position == 0) {
            layoutBtns.setVisibility(View.GONE);
            txtTitle.setText(R.string.select);
            txtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.offeratAccent));
        } else if (position == 1) {
            layoutBtns.setVisibility(View.GONE);
            txtTitle.setText(R.string.add_category);
            txtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.offeratAccent));
        } else {
            layoutBtns.setVisibility(View.VISIBLE);
            final CustomSpinnerItem item = getItem(position);
            if (item != null) {
                // An empty title clears the text, so the row never shows what the recycled view
                // last showed.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    txtTitle.setText(item.getTitle());
                    txtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                } else {
                    txtTitle.setText("");
                }
                // The listeners are set on every bind, so a recycled row acts on the item it now
                // shows, captured here as final.
                imgEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogEdit(item);
                    }
                });
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDelete(item);
                    }
                });
            }
        }
        return convertView;
    }


    /**
     * Opens a cancelable dialog with the current title filled in; only a name that passes the 2 to
     * 50 length check closes it and starts the write.
     */
    private void dialogEdit(final CustomSpinnerItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        final View view = LayoutInflater.from(mActivity).inflate(
                R.layout.dialog_edit_category_name, null);

        TextView txtTitle = view.findViewById(R.id.dialogEditCategoryName_txt_title);
        final EditText edtName = view.findViewById(R.id.dialogEditCategoryName_edt_name);
        TextView txtPositive = view.findViewById(R.id.dialogEditCategoryName_txt_positive);
        TextView txtNegative = view.findViewById(R.id.dialogEditCategoryName_txt_negative);


        builder.setView(view);

        edtName.setText(item.getTitle());
        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each error code toasts its own message and leaves the dialog open so the user
                // can correct the name; a code not listed here does nothing.
                switch (EdtHelper.checkEdt(edtName, 2, 50)) {
                    case EdtHelper.SUCCESS_CODE:
                        // The dialog is closed before the write starts, so the loading indicator
                        // shown by edit is not stacked under it.
                        Mtd.dismissAlert();
                        edit(item, Mtd.extractEdt(edtName));
                        break;
                    case EdtHelper.ERROR_CODE_EMPTY:
                        Mtd.toast(R.string.no_data_entered, mActivity);
                        break;
                    case EdtHelper.ERROR_CODE_LESS:
                        Mtd.toast(R.string.category_name_must_not_be_less_than_2_chars, mActivity);
                        break;
                    case EdtHelper.ERROR_CODE_MORE:
                        Mtd.toast(R.string.category_name_must_not_be_more_than_50_chars, mActivity);
                        break;
                }
            }
        });
        txtNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mtd.dismissAlert();
            }
        });
        Mtd.showAlert(builder);
    }


    /**
     * Writes the new name into the category document under Menu, restaurant id, categories,
     * category id, touching no other field.
     */
    private void edit(CustomSpinnerItem item, String name) {
        Mtd.showLoading(getContext());
        final WriteBatch batch = Mtd.batch();

        Map<String, Object> map = new HashMap<>();
        // The same text is stored as both values of the Localizable, so the category shows the
        // typed name in every language it holds.
        map.put("name", new Localizable(name, name));

        batch.update(
                Mtd.fs()
                        .collection("Menu")
                        .document(item.getRestaurantId())
                        .collection("categories")
                        .document(item.getId()),
                map
        );

        // Both outcomes refresh the screen, so the spinner is rebuilt from stored data whether or
        // not the rename was saved.
        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Mtd.dismissLoading();
                Mtd.toastSuccess(R.string.category_name_edited_successfully, getContext());
                Mtd.refreshAV(mActivity);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Mtd.dismissLoading();
                Mtd.toastError(R.string.onFailure, getContext());
                Mtd.refreshAV(mActivity);
            }
        });
    }


    /**
     * The positive button closes the dialog and runs delete; the negative button and a cancel only
     * close it.
     */
    private void dialogDelete(final CustomSpinnerItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        final View view = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_delete_category, null);

        TextView txtName = view.findViewById(R.id.dialogDeleteCategory_txt_name);
        TextView txtPositive = view.findViewById(R.id.dialogDeleteCategory_txt_positive);
        TextView txtNegative = view.findViewById(R.id.dialogDeleteCategory_txt_negative);

        builder.setView(view);

        // Shows which category is about to be removed, so the user confirms the right one.
        txtName.setText(item.getTitle());
        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mtd.dismissAlert();
                delete(item);
            }
        });
        txtNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mtd.dismissAlert();
            }
        });
        Mtd.showAlert(builder);
    }


    // Deletes the category together with all foods that belong to it in one batch
    private void delete(final CustomSpinnerItem item) {
        // The loading indicator stays up until the batch commit below reports success or failure.
        Mtd.showLoading(getContext());
        final WriteBatch batch = Mtd.batch();
        batch.delete(
                Mtd.fs()
                        .collection("Menu")
                        .document(item.getRestaurantId())
                        .collection("categories")
                        .document(item.getId())
        );

        // The commit happens only inside this callback, after every food is queued, so the
        // category and its foods go in one commit; an empty list commits the category deletion
        // alone.
        Food.Database.getCategoryFoods(item.getRestaurantId(), item.getId(), new Food.FoodListener() {
            @Override
            public void onListener(List<Food> list) {
                for (Food fItem : list) {
                    // Foods live in the sibling "foods" collection of the same Menu document,
                    // addressed by each food's own id.
                    batch.delete(
                            Mtd.fs()
                                    .collection("Menu")
                                    .document(item.getRestaurantId())
                                    .collection("foods")
                                    .document(fItem.getId())
                    );
                }
                batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Mtd.dismissLoading();
                        Mtd.toastSuccess(R.string.category_deleted_successfully, getContext());
                        Mtd.refreshAV(mActivity);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Mtd.dismissLoading();
                        Mtd.toastError(R.string.onFailure, getContext());
                        Mtd.refreshAV(mActivity);
                    }
                });
            }
        });
    }


}
