/*
 * Shows a bottom sheet that lists one order's cancellation reasons as radio buttons and, on
 * confirm, cancels the order through APIs.apiCancelOrder and then writes the chosen reason into
 * the order's Firestore document. onCreateView builds the sheet in a fixed order: initUI binds the
 * views, handelUiListener wires the cancel button, and handleUIData fills in the order number and
 * the reason buttons. Tapping a reason stores it in selectReason, which selectedReasonIsValid
 * checks before any request is sent. Progress and outcome reach the CancelOrderItemListener
 * through onLoading, onDone and onFailure.
 */
package com.braretor.store.cancellation_reasons.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braretor.store.R;
import com.braretor.store.apis.APIs;
import com.braretor.store.cancellation_reasons.listener.CancelOrderItemListener;
import com.braretor.store.cancellation_reasons.model.CancellationReasonModel;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.global.Mtd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancelOrderBottomSheetDialog extends BottomSheetDialogFragment {

    private final Order order;
    private final List<CancellationReasonModel> reasons;
    private final CancelOrderItemListener listener;
    /**
     * Arabic name of the free-text reason, compared case-insensitively with getReasonNameAr during
     * selection, validation and success handling; when it matches, the typed text becomes required
     * and is appended to the stored reason.
     */
    private final String anotherReasonKey = "سبب آخر";
    private TextView txtOrderNum,txtErrorMessage;
    private RadioGroup rbGroup;
    private Button btnCancelOrder;
    private EditText edtxtAddReason;
    /**
     * Stays null until a reason button is tapped, so an empty reasons list leaves the cancel
     * button showing only the must_select_reason error.
     */
    private CancellationReasonModel selectReason =null;

    public CancelOrderBottomSheetDialog(Order order, List<CancellationReasonModel> reasons, CancelOrderItemListener cancelOrderItemListener) {
        this.order = order;
        // Copies the caller's list, so later changes to that list do not alter the buttons built
        // in handleUIData.
        this.reasons = new ArrayList<>(reasons);
        this.listener = cancelOrderItemListener;
    }

    /**
     * Used only when the system recreates the sheet (rotation, process restore). The order and the
     * listener cannot be restored, so such a sheet closes itself in onCreate.
     */
    public CancelOrderBottomSheetDialog() {
        this(null, new ArrayList<>(), null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet recreated without an order closes at once, and onCreateView returns null for it,
        // so no view code ever runs against a null order.
        if (order == null) dismiss();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (order == null) return null;
        View view = inflater.inflate(R.layout.cancel_order_bottom_sheet, container, false);
        initUI(view);
        // Must run after initUI, because it attaches the click listener to btnCancelOrder, which
        // initUI has just bound.
        handelUiListener();
        handleUIData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUI(View view) {
        txtOrderNum =view.findViewById(R.id.txt_order_num);
        txtErrorMessage= view.findViewById(R.id.txt_error_message);
        rbGroup =view.findViewById(R.id.tb_group_reason);
        edtxtAddReason =view.findViewById(R.id.edtxt_add_reason);
        btnCancelOrder =view.findViewById(R.id.btn_cancel_order);
    }

    private void handelUiListener() {

        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns after showing an error when no reason is chosen or the free-text reason
                // has no text, so neither onLoading nor the API call happens.
                if (!selectedReasonIsValid()) return;

                listener.onLoading();
                APIs.apiCancelOrder(order.getOrderId(), new APIs.ApiListener() {
                    @Override
                    public void onSuccess(String json) {
                        String canceledReason;
                        // Example: choosing the free-text reason and typing X stores "<that
                        // reason's name> - X", while any other reason is stored by its Arabic name
                        // alone.
                        if (selectReason.getReasonNameAr().equalsIgnoreCase(anotherReasonKey)) {
                            canceledReason = selectReason.getReasonNameAr() + " - " + edtxtAddReason.getText().toString();
                        }else {
                            canceledReason = selectReason.getReasonNameAr();
                        }
                        updateOrderByAddingCancelReason(order.orderId,canceledReason);
                        listener.onDone();
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failed cancel request skips the reason write and passes the error text
                        // through unchanged.
                        listener.onFailure(error);
                    }
                });
            }
        });

    }

    /**
     * Returns true only when a reason is chosen and, for the free-text reason, the box is not
     * empty; text made only of spaces still counts as filled.
     */
    private boolean selectedReasonIsValid() {
        if (selectReason == null) {
            txtErrorMessage.setText(getString(R.string.must_select_reason));
            return false;
        }else if ((selectReason.getReasonNameAr().equalsIgnoreCase(anotherReasonKey)) && (edtxtAddReason.getText().toString().isEmpty())) {
            txtErrorMessage.setText(getString(R.string.must_added_reason));
            return false;
        }
        return true;
    }

    private void handleUIData() {
        txtOrderNum.setText(order.numericOrderId);
        // Each reason button is followed by a spacer, so n reasons add 2n children to the group,
        // with a spacer after the last one too.
        for (int i = 0; i < reasons.size(); i++) {
            rbGroup.addView(reasonView(reasons.get(i)));
            rbGroup.addView(viewSpacer());
        }
    }

    private View reasonView(CancellationReasonModel reason) {
        RadioButton rb = new RadioButton(getActivity());
        rb.setText(reason.getReasonNameAr());
        // The tag holds the reason id, but selection is tracked through the click listener below,
        // not by reading the tag.
        rb.setTag(reason.getReasonId());
        rb.setGravity(Gravity.CENTER);
        // Padding values are raw pixels, not dp.
        rb.setPadding(20, 16, 20, 16);
        rb.setBackgroundResource(R.drawable.rb_cancellation_reason_item);
        rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSelectedReason(reason);
            }
        });
        return rb;
    }

    private View viewSpacer() {
        View view = new View(getActivity());
        // The 6 here is a height in pixels, not dp.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
        return view;
    }

    /**
     * Records the tapped reason and clears any earlier error, and shows the text box only for the
     * free-text reason; switching to another reason hides the box but keeps its text.
     */
    private void handleSelectedReason(CancellationReasonModel reason) {
        selectReason=reason;
        txtErrorMessage.setText("");
        if (selectReason.getReasonNameAr().equalsIgnoreCase(anotherReasonKey)) {
            edtxtAddReason.setVisibility(View.VISIBLE);
        }else {
            edtxtAddReason.setVisibility(View.GONE);
        }
    }


    /**
     * Only the cancel_reason field of the Order document is changed. A failed write is reported
     * through the listener's onFailure, after onDone.
     */
    private void updateOrderByAddingCancelReason(String orderNum, String reason) {
        Map<String, Object> updates = new HashMap<>();
        // Firestore's update fails rather than creating a document when no document with this id
        // exists, and that failure reaches the listener below.
        updates.put("cancel_reason", reason);
        Mtd.fs().collection("Order").document(orderNum).update(updates)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    // Success needs no action, because onDone was already sent once the API call
                    // succeeded.
                    @Override
                    public void onSuccess(Void unused) {}
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onFailure(e.getMessage());
                    }
                });
    }

}
