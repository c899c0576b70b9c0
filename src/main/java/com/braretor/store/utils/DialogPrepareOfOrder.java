/*
 * Asks the store for an order's preparation time and, if the order is still placed, moves it to
 * preparing with that time. run() shows preset choices of 10, 20 or 30 and a free-entry option.
 * The positive button checks the choice and connectivity, stores the value in mPrepareTime, closes
 * the dialog and shows loading before calling submit(). submit() reloads the order by mTaskId,
 * reports the outcome through the Callback and dismisses loading on every path.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braretor.store.R;
import com.braretor.store.apis.APIs;
import com.braretor.store.fbmodel.OfferatOrder;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.Callback;

import java.util.List;

public class DialogPrepareOfOrder {

    private Activity mActivity;
    private String mTaskId;
    private Callback mCallback;
    private String mPrepareTime;

    public DialogPrepareOfOrder(Activity activity, String taskId, Callback callback) {
        mActivity = activity;
        mTaskId = taskId;
        mCallback = callback;
    }

    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);

        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_prepare_of_order, null);
        RadioGroup radioGroup = view.findViewById(R.id.dialogPrepareTime_radioGroup_category);
        EditText edtTime = view.findViewById(R.id.dialogPrepareTime_edt_time);
        TextView positive = view.findViewById(R.id.dialogPrepareTime_txt_positive);
        TextView negative = view.findViewById(R.id.dialogPrepareTime_txt_negative);

        builder.setView(view);

        // The listener is attached before check(...), so preselecting 20 also runs it and hides
        // the free-entry field from the start.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i != R.id.dialogPrepareTime_radioBtn_other) {
                    edtTime.setVisibility(View.GONE);
                } else {
                    edtTime.setVisibility(View.VISIBLE);
                }
            }
        });
        radioGroup.check(R.id.dialogPrepareTime_radioBtn_20);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each preset maps to its minute string. "Other" takes the trimmed field text as
                // typed, and an empty field shows a toast and keeps the dialog open. If no known
                // id is checked, the click does nothing.
                String time = "";
                if (radioGroup.getCheckedRadioButtonId() == R.id.dialogPrepareTime_radioBtn_10) {
                    time = "10";
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.dialogPrepareTime_radioBtn_20) {
                    time = "20";
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.dialogPrepareTime_radioBtn_30) {
                    time = "30";
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.dialogPrepareTime_radioBtn_other) {
                    time = edtTime.getText().toString().trim();
                    if (TextUtils.isEmpty(time)) {
                        Mtd.toast(R.string.enter_prepare_time, mActivity);
                        return;
                    }
                } else {
                    return;
                }

                // The value is kept in a field because submit() looks up the order asynchronously
                // and reads the value from that callback.
                mPrepareTime = time;

                // The connection check runs before the dialog is dismissed, so when offline the
                // dialog stays open for another try.
                if (!Mtd.isConnected(mActivity)) {
                    Mtd.toast(R.string.check_your_internet_connection, mActivity);
                    return;
                }

                Mtd.dismissAlert();
                Mtd.showLoading(mActivity);
                submit();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mtd.dismissAlert();
            }
        });

        Mtd.showAlert(builder);
    }

    private void submit() {
        OfferatOrder.Database.getSingle(mTaskId, new OfferatOrder.Listener() {
            @Override
            public void onListen(List<OfferatOrder> list) {
                // When no order is found, loading is dismissed and no Callback method is called.
                if (list.isEmpty()) {
                    Mtd.dismissLoading();
                    return;
                }

                // The order is read again here, so only an order whose status is still "placed" is
                // updated. Any other status is reported through onMessage with the "no longer at
                // this level" text.
                final OfferatOrder order = list.get(0);
                if (order.getStatus().equals("placed")) {
                    APIs.updateOfferatOrderStatus("preparing", order.getId(), mPrepareTime,
                            new APIs.Listener_apiAddOrder() {
                                @Override
                                public void onDone(String message) {
                                    Mtd.toast(R.string.order_receipt_successfully, mActivity);
                                    // onSuccess carries null, so callers get only the signal, with
                                    // no data.
                                    mCallback.onSuccess(null);
                                    Mtd.dismissLoading();
                                }

                                @Override
                                public void onFailed(String message) {
                                    mCallback.onFailure(message);
                                    Mtd.dismissLoading();
                                }
                            });
                } else {
                    Mtd.dismissLoading();
                    mCallback.onMessage(mActivity.getString(R.string.this_order_is_no_longer_at_this_level));
                }
            }
        });
    }
}
