/*
 * Shows a dialog for adding 1 to 3 more orders based on an existing order and sends the choice to
 * the server through APIs.apiAddOrder. It dismisses any loading, builds a dialog that cannot be
 * cancelled, shows a pre-checked "same driver" box only when the order already has a driver, and
 * fills a spinner with the fixed choices "1" to "3". The positive button parses the chosen count,
 * checks its bounds and the connection, then closes the dialog, shows loading and calls the API;
 * the server's message appears in an inform dialog whether the call succeeds or fails.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.braretor.store.R;
import com.braretor.store.apis.APIs;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.global.Mtd;

public class DialogAddOrder {

    public static void show(Order order, Activity activity) {
        // Any loading indicator left from the caller is removed before this dialog appears.
        Mtd.dismissLoading();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancellable, so it closes only through the positive or negative button.
        builder.setCancelable(false);

        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_add_order, null);
        Spinner             spinner         = rootView.findViewById(R.id.dialogAddOrder_spinner_ordersNumber);
        TextView            txtPositive     = rootView.findViewById(R.id.dialogAddOrder_txt_positive);
        TextView            txtNegative     = rootView.findViewById(R.id.dialogAddOrder_txt_negative);
        AppCompatCheckBox   checkBoxSameDriver = rootView.findViewById(R.id.dialogAddOrder_checkBox_sameDriver);

        builder.setView(rootView);

        // Without a driver the box is hidden, but its checked state is still what gets sent to the
        // API.
        if (!TextUtils.isEmpty(order.getDriverId())) {
            checkBoxSameDriver.setVisibility(View.VISIBLE);
            checkBoxSameDriver.setChecked(true);
        } else {
            checkBoxSameDriver.setVisibility(View.GONE);
        }

        // The fixed choices match the 1 to 3 bounds checked in the positive click.
        String[] arr = new String[3];
        arr[0] = "1";
        arr[1] = "2";
        arr[2] = "3";

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.item_spinner_text, arr);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_text);
        spinner.setAdapter(spinnerArrayAdapter);
        // The selection is read only when the positive button is pressed, so this listener does
        // nothing.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ordersNumber;
                try {
                    // For example "2" parses to 2; if there is no selection or parsing fails the
                    // click is ignored with no message.
                    ordersNumber = Integer.parseInt(spinner.getSelectedItem().toString());
                } catch (Exception e) {
                    return;
                }
                // The bounds reject any value below 1 or above 3 with a toast and keep the dialog
                // open.
                if (ordersNumber <= 0) {
                    Mtd.toast(R.string.order_size_can_not_be_less_than_1, activity);
                    return;
                }
                if (ordersNumber > 3) {
                    Mtd.toast(R.string.order_size_can_not_be_more_than_3, activity);
                    return;
                }

                // Connectivity is checked before the dialog is dismissed, so the user can retry
                // from the same dialog.
                if (!Mtd.isConnected(activity)) {
                    Mtd.toast(R.string.check_your_internet_connection, activity);
                    return;
                }
                Mtd.dismissAlert();
                Mtd.showLoading(activity);
                // The count is sent as its string form, e.g. 2 becomes "2", together with the
                // order id and the checkbox state.
                APIs.apiAddOrder(order.getOrderId(), String.valueOf(ordersNumber), checkBoxSameDriver.isChecked(), new APIs.Listener_apiAddOrder() {
                    @Override
                    public void onDone(String message) {
                        Mtd.dismissLoading();
                        DialogInform.newInstance(message, null, null, null, activity).show();
                    }

                    @Override
                    public void onFailed(String message) {
                        Mtd.dismissLoading();
                        DialogInform.newInstance(message, null, null, null, activity).show();
                    }
                });

            }//CLICK
        });

        txtNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mtd.dismissAlert();
            }//CLICK
        });

        Mtd.showAlert(builder);
    }
}
