/*
 * Builds an AlertDialog with a title, a message, two text buttons and a spinner of cancellation
 * reasons read from SharedPrefManager, and hands the chosen reason name to a CancelOrderListener.
 * show inflates the layout, binds views through initUI, wires listeners through uiListener, fills
 * the spinner, then sets the texts and passes the builder to Mtd.showAlert. The positive button
 * sends selectedReasonName to onCancel and closes the dialog through Mtd.dismissAlert, while the
 * negative button only closes it.
 */
package com.braretor.store.cancellation_reasons.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.braretor.store.R;
import com.braretor.store.cancellation_reasons.CancelOrderListener;
import com.braretor.store.cancellation_reasons.model.CancellationReasonModel;
import com.braretor.store.data.shareprefrence.SharedPrefManager;
import com.braretor.store.global.Mtd;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DialogCancelOrderWithReason {
    private String mTitle;
    private String mMessage;
    private String mPositive;
    private String mNegative;
    private Activity mActivity;

    private TextView txtTitle;
    private TextView txtMessage;
    private TextView txtPositive;
    private TextView txtNegative;
    private Spinner mSpinner;
    /**
     * Set only by the spinner's selection callback; until one fires, onCancel receives this
     * initial value.
     */
    private String selectedReasonName ="";

    private SharedPrefManager sharedPrefManager = null;

    public DialogCancelOrderWithReason(String mTitle, String mMessage, String mPositive, String mNegative, Activity mActivity) {
        this.mTitle = mTitle;
        this.mMessage = mMessage;
        this.mPositive = mPositive;
        this.mNegative = mNegative;
        this.mActivity = mActivity;
        sharedPrefManager = SharedPrefManager.getInstance(mActivity);
    }

    public static DialogCancelOrderWithReason newInstance(String mTitle, String mMessage, String mPositive, String mNegative, Activity mActivity){
        return new DialogCancelOrderWithReason(mTitle, mMessage, mPositive, mNegative, mActivity);
    }

    public void show(final CancelOrderListener cancelOrderListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_cancel_order_with_reason, null);
        builder.setView(rootView);

        // Views must be bound before uiListener and initSpinner run, since both use mSpinner and
        // the button views.
        initUI(rootView);
        uiListener(cancelOrderListener);
        initSpinner(getCancellationReasons());

        if (!TextUtils.isEmpty(mTitle))
            txtTitle.setText(mTitle);

        if (!TextUtils.isEmpty(mMessage))
            txtMessage.setText(mMessage);

        // Title and message are hidden when their text is null or empty, and shown otherwise.
        txtTitle.setVisibility(!TextUtils.isEmpty(mTitle)? View.VISIBLE : View.GONE);
        txtMessage.setVisibility(TextUtils.isEmpty(mMessage)? View.GONE : View.VISIBLE);

        // Button texts are set as given, even when null or empty.
        txtPositive.setText(mPositive);
        txtNegative.setText(mNegative);
        Mtd.showAlert(builder);
    }

    private void initUI(View rootView){
        txtTitle = rootView.findViewById(R.id.dialogConfirm_txt_title);
        txtMessage = rootView.findViewById(R.id.dialogConfirm_txt_message);
        txtPositive = rootView.findViewById(R.id.dialogConfirm_txt_positive);
        txtNegative = rootView.findViewById(R.id.dialogConfirm_txt_negative);
        mSpinner = rootView.findViewById(R.id.spReasons);
    }

    private void uiListener(CancelOrderListener cancelOrderListener) {
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedReasonName =parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mtd.dismissAlert();
            }
        });

        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before the dialog is closed.
                cancelOrderListener.onCancel(selectedReasonName);
                Mtd.dismissAlert();
            }
        });
    }

    private List<String> getCancellationReasons(){
        if (sharedPrefManager == null) {
            sharedPrefManager = SharedPrefManager.getInstance(mActivity);
        }
        // The TypeToken carries the full generic type ArrayList<CancellationReasonModel>, which is
        // passed to getList for the stored list.
        Type reasonType = new TypeToken<ArrayList<CancellationReasonModel>>() {}.getType();
        List<CancellationReasonModel> reasons = sharedPrefManager.getList("cancellation_reasons",reasonType);
        List<String> list = new ArrayList<>();
        // Keeps the stored order; only the Arabic names reach the spinner, so ids and sort numbers
        // are dropped here.
        for (CancellationReasonModel reason : reasons){
            list.add(reason.getReasonNameAr());
        }
        return list;
    }

    private void initSpinner(List<String> strCancellationReason) {
        // With no reasons the spinner gets no adapter and fires no selection, so
        // selectedReasonName keeps its initial value.
        if (strCancellationReason.isEmpty())return;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, strCancellationReason);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
    }
}
