/*
 * Lets the user add a menu category for one restaurant. run shows a dialog with a name field, and
 * its positive button validates the name. A valid name is written to Firestore under
 * Menu/{restaurantId}/categories with a generated id and sort 0. On success the field is cleared
 * and the new category is handed to the listener.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Category;
import com.braretor.store.fbmodel.Localizable;
import com.braretor.store.global.Cod;
import com.braretor.store.global.Mtd;

import java.util.Arrays;

public class AddCategoryHelper {

    private Activity mActivity;
    private Category.CategoryListener mCategoryListener;
    private String mRestaurantId;

    /**
     * mCategoryListener receives only successfully created categories, one per call.
     */
    public AddCategoryHelper(Activity mActivity, String mRestaurantId, Category.CategoryListener mCategoryListener) {
        this.mActivity = mActivity;
        this.mCategoryListener = mCategoryListener;
        this.mRestaurantId = mRestaurantId;
    }

    public void run() {
        showDialog();
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setCancelable(true);

        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_add_category, null);

        EditText edtCategoryName = view.findViewById(R.id.dialogAddCategory_edt_name);

        TextView txtPositive = view.findViewById(R.id.dialogAddCategory_txt_positive);
        TextView txtNegative = view.findViewById(R.id.dialogAddCategory_txt_negative);

        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInput(edtCategoryName);
            }
        });

        txtNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mtd.dismissAlert();
            }
        });

        builder.setView(view);

        Mtd.showAlert(builder);
    }

    private void checkInput(EditText edtName) {
        String name = "";
        // Any result other than SUCCESS_COD shows its error and leaves name empty, so the check
        // below returns before any write. The error messages tie the arguments to a minimum of 2
        // and a maximum of 50 characters.
        switch (Mtd.checkEdt(edtName, 2, 50)) {
            case Cod.ERROR_EMPTY_COD:
                Mtd.cookieError(R.string.insert_data_please, mActivity);
                break;
            case Cod.ERROR_LESS_COD:
                Mtd.cookieError(R.string.category_name_must_not_be_less_than_2_chars, mActivity);
                break;
            case Cod.ERROR_MORE_COD:
                Mtd.cookieError(R.string.category_name_must_not_be_more_than_50_chars, mActivity);
                break;
            case Cod.SUCCESS_COD:
                name = Mtd.extractEdt(edtName);
                break;
        }
        if (TextUtils.isEmpty(name)) return;
        final String categoryName = name;
        final String categoryID = Mtd.fs().collection("Menu").document(mRestaurantId).collection("categories").document().getId();

        // The same text fills both parts of the Localizable name.
        Mtd.fs().collection("Menu").document(mRestaurantId).collection("categories").document(categoryID).set(Category.new_DB(new Localizable(name, name), 0))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // The dialog is not dismissed here, so the user can type another name
                            // straight away.
                            edtName.setText(Mtd.initString());
                            Mtd.cookieSuccess(R.string.category_created_successfully, mActivity);


                            Category m = new Category();
                            m.setName(new Localizable(categoryName, categoryName));
                            m.setSort(0);
                            m.setId(categoryID);

                            // The listener gets a one-element list built locally from the written
                            // values instead of a read-back from Firestore.
                            mCategoryListener.onListener(Arrays.asList(m));

                        } else {
                            Mtd.cookieError(R.string.onFailure, mActivity);
                        }
                    }
                });
    }
}
