/*
 * Shows a RecyclerView list of TaskLevelModel items, each either an "offerat" task or an "order",
 * with row actions chosen by type, level and status. onBindViewHolder hides every optional view
 * and then reveals what the item supports. Task data comes from the model or, for an order linked
 * to a task, from an asynchronous OfferatOrder lookup. Driver names, branch names and phones come
 * from one-shot Realtime Database reads. Each row is tagged with its item's order so that late
 * callbacks can tell whether the holder still shows it. mList and mAddedIds are changed together
 * by setList, clearList and addItem so that an id is not added twice, and receiptOrder moves a
 * placed task to "preparing" and drops its row.
 */
package com.braretor.store.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.WriteBatch;
import com.braretor.store.R;
import com.braretor.store.apis.APIs;
import com.braretor.store.fbmodel.OfferatOrder;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.global.Mtd;
import com.braretor.store.localmodel.TaskLevelModel;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.DialogAddOrder;
import com.braretor.store.utils.DialogConfirm;
import com.braretor.store.utils.DialogInform;
import com.braretor.store.utils.TimeHP;
import com.braretor.store.viewholder.ItemTaskLevelVH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskLevelAdapter extends RecyclerView.Adapter<ItemTaskLevelVH> {

    /**
     * Rows in display order; getList hands out this same list, so outside changes to it bypass the
     * adapter's notify calls.
     */
    private List<TaskLevelModel> mList = new ArrayList<>();
    /**
     * Used for inflating dialogs, resolving strings, launching screens and showing toasts.
     */
    private FragmentActivity mActivity;
    // ids of the items already in the list, used to skip duplicates
    private List<String> mAddedIds = new ArrayList<>();

    public TaskLevelAdapter(FragmentActivity mActivity) {
        this.mActivity = mActivity;
    }

    @NonNull
    @Override
    public ItemTaskLevelVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ItemTaskLevelVH(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_task_level, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemTaskLevelVH holder, int position) {
        TaskLevelModel model = mList.get(position);
        // A null entry returns before any view is touched.
        if (model == null) return;
        // The order the row now shows; a lookup that returns for another order writes nothing.
        holder.mItemView.setTag(model.getOrder());
        // Holders are recycled, so every optional view starts hidden and each branch below
        // re-shows only what its item has; without this a row could keep the driver, price or
        // buttons of the item it showed before.
        holder.mTxtTaskId.setVisibility(View.GONE);
        holder.mTxtBranch.setVisibility(View.GONE);
        holder.mTxtDriver.setVisibility(View.GONE);
        holder.mTxtDate.setVisibility(View.GONE);
        holder.mTxtPrice.setVisibility(View.GONE);
        holder.mTxtRating.setVisibility(View.GONE);
        holder.mTxtAddOrder.setVisibility(View.GONE);
        holder.mTxtCancelOrder.setVisibility(View.GONE);
        holder.mTxtCall.setVisibility(View.GONE);
        holder.mTxtChat.setVisibility(View.GONE);
        holder.mTxtTracking.setVisibility(View.GONE);

        holder.mTxtReception.setVisibility(View.GONE);
        holder.mTxtYala.setVisibility(View.GONE);
        holder.mTxtTaskDetails.setVisibility(View.GONE);

        // Three cases are handled: an "offerat" task, an "order" linked to a task id, and an
        // "order" without one. A model of any other type leaves the row with every optional view
        // hidden.
        if (model.getType().equals("offerat")) {
            showTask(model.getTask(), holder);

            // The task status picks the action: "placed" offers receipt confirmation, "preparing"
            // shows mTxtYala, and any other status shows neither.
            if (model.getTask().getStatus().equals("placed")) {
                holder.mTxtReception.setVisibility(View.VISIBLE);
                // The model itself is passed, so receiptOrder removes this item even if the list
                // has shifted since binding.
                holder.mTxtReception.setOnClickListener(v -> dialogConfirmReceipt(model.getTask(), model));
            } else if (model.getTask().getStatus().equals("preparing")) {
                holder.mTxtYala.setVisibility(View.VISIBLE);
                holder.mTxtYala.setOnClickListener(v -> {

                });
            }
            // The details button is shown for every task, whatever its status, and opens the task
            // by its id.
            holder.mTxtTaskDetails.setVisibility(View.VISIBLE);

            holder.mTxtTaskDetails.setOnClickListener(v -> {
                AvLauncher.launchOfferatOrderDetailsAV(model.getTask().getId(), mActivity);
            });


        } else if (model.getType().equals("order") && !TextUtils.isEmpty(model.getOrder().getTask())) {

            model.getOrder().isWatched();
            // Adds the driver actions (tracking, chat, call, cancel, add) when the order is in
            // shipping.
            handleButtons(model, holder);

            holder.mTxtTaskDetails.setVisibility(View.VISIBLE);
            holder.mTxtTaskDetails.setOnClickListener(v -> {
                AvLauncher.launchOfferatOrderDetailsAV(model.getOrder().getTask(), mActivity);
            });

            // The lookup is asynchronous, so the result may arrive after this holder has been
            // recycled for another item; it is then dropped. Any result that is not exactly one
            // task is ignored.
            OfferatOrder.Database.getSingle(model.getOrder().getTask(), offeratOrders -> {
                if (offeratOrders.size() != 1 || holder.mItemView.getTag() != model.getOrder()) return;
                OfferatOrder offeratOrder = offeratOrders.get(0);
                // The fetched task supplies the id, date and price, and the order then adds the
                // driver and branch names.
                showTask(offeratOrder, holder);
                showOrder(model.getOrder(), holder);
            });

        } else if (model.getType().equals("order") && TextUtils.isEmpty(model.getOrder().getTask())) {

            model.getOrder().isWatched();
            handleButtons(model, holder);
            // With no linked task, the order's own id is shown as the row id. The date appears
            // only for a non-null, non-zero start time, and no price is shown.
            holder.mTxtTaskId.setVisibility(View.VISIBLE);
            holder.mTxtTaskId.setText(model.getOrder().getOrderId());
            if (model.getOrder().getStartTime() != null && model.getOrder().getStartTime().getTime() != 0) {
                holder.mTxtDate.setVisibility(View.VISIBLE);
                holder.mTxtDate.setText(TimeHP.timeAgo(model.getOrder().getStartTime().getTime(), mActivity));
            }

            showOrder(model.getOrder(), holder);
        }

    }

    /**
     * Builds a confirmation dialog from a custom layout. The title is the message, then a newline,
     * then the task's numeric id. setCancelable(false) means only the two buttons close it. The
     * positive button dismisses through Mtd.dismissAlert before calling receiptOrder, and the
     * negative button only dismisses.
     */
    private void dialogConfirmReceipt(OfferatOrder offeratOrder, TaskLevelModel model) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View layout = inflater.inflate(R.layout.dialog_confirm_receipt, null);
        TextView mTxtTitle = layout.findViewById(R.id.dialogConfirmReceipt_txt_title);
        TextView mTxtPositive = layout.findViewById(R.id.dialogConfirmReceipt_txt_positive);
        TextView mTxtNegative = layout.findViewById(R.id.dialogConfirmReceipt_txt_negative);

        builder.setView(layout);
        final String titleMsg = mActivity.getString(R.string.confirm_rexeipt_order_nom)
                + "\n"
                + offeratOrder.getNumId();
        mTxtTitle.setText(titleMsg);

        mTxtPositive.setOnClickListener(view -> {
            Mtd.dismissAlert();
            receiptOrder(offeratOrder, model);
        });

        mTxtNegative.setOnClickListener(view -> Mtd.dismissAlert());

        Mtd.showAlert(builder);

    }

    /**
     * Re-reads the task instead of trusting the bound copy, so a status changed elsewhere since
     * binding is not overwritten. For example, if the stored status is already "preparing", the
     * "no longer at this level" toast shows and nothing is written. A lookup that does not return
     * exactly one task, or returns one without a status, toasts missing info.
     */
    private void receiptOrder(OfferatOrder offeratOrder, TaskLevelModel model) {

        OfferatOrder.Database.getSingle(offeratOrder.getId(), offeratOrders -> {
            if (offeratOrders.size() != 1) {
                Mtd.toast(R.string.missid_info, mActivity);
                return;
            }
            OfferatOrder latestOrder = offeratOrders.get(0);
            if (latestOrder == null || TextUtils.isEmpty(latestOrder.getStatus())) {
                Mtd.toast(R.string.missid_info, mActivity);
                return;
            }

            if (!latestOrder.getStatus().equals("placed")) {
                Mtd.toast(R.string.this_order_is_no_longer_at_this_level, mActivity);
                return;
            }

            // A Firestore update changes only the fields in the map, so the rest of the task
            // document is kept; if the document no longer exists the commit fails and the failure
            // toast is shown.
            Map<String , Object> map = new HashMap<>();
            map.put("status", "preparing");

            WriteBatch batch = Mtd.batch();
            batch.update(Mtd.fs().collection("OfferatOrders").document(offeratOrder.getId()), map);
            batch.commit()
                    .addOnSuccessListener(aVoid -> {
                        Mtd.toastSuccess(R.string.order_receipt_successfully, mActivity);
                        // Removes the receipted item itself, wherever it now sits.
                        // notifyDataSetChanged is used here instead of notifyItemRemoved, so every
                        // row is rebound. mAddedIds is not pruned, so this id stays blocked from
                        // being added again by addItem.
                        mList.remove(model);
                        notifyDataSetChanged();
                    })
                    .addOnFailureListener(e -> Mtd.toastError(R.string.onFailure, mActivity));

        });

    }

    /**
     * Actions are offered only while the order's level is "shipping" and both the order id and
     * driver id are present. Tracking, chat and call then always appear, and a status of "0" also
     * adds cancel and add-order.
     */
    private void handleButtons(TaskLevelModel model, ItemTaskLevelVH holder) {

        if (model.getOrder().getLevel().equals("shipping") && model.getOrder() != null
                && !TextUtils.isEmpty(model.getOrder().getOrderId())
                && !TextUtils.isEmpty(model.getOrder().getDriverId())) {
            holder.mTxtTracking.setVisibility(View.VISIBLE);
            holder.mTxtTracking.setOnClickListener(v -> {
                // The click handlers check the ids again when tapped, because they read the model
                // at click time, not at bind time.
                if (!TextUtils.isEmpty(model.getOrder().getOrderId())) {
                    Mtd.launchTrackingAV(model.getOrder().getOrderId(), mActivity);
                }
            });

            holder.mTxtChat.setVisibility(View.VISIBLE);
            holder.mTxtChat.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(model.getOrder().getOrderId())
                        && !TextUtils.isEmpty(model.getOrder().getDriverId())) {
                    Mtd.launchChatAV(model.getOrder().getOrderId(), model.getOrder().getDriverId(), mActivity);
                }
            });

            holder.mTxtCall.setVisibility(View.VISIBLE);
            holder.mTxtCall.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(model.getOrder().getDriverId())) {
                    loadPhone(model.getOrder().getDriverId());
                }
            });

            // A missing or empty status becomes null, so the isEmpty check below skips both status
            // branches.
            final String status = model.getOrder() != null && !TextUtils.isEmpty(model.getOrder().getStatus()) ?
                    model.getOrder().getStatus() : null;
            if (!TextUtils.isEmpty(status)) {
                if (status.equals("0")) {
                    holder.mTxtCancelOrder.setVisibility(View.VISIBLE);
                    holder.mTxtCancelOrder.setOnClickListener(view -> {
                        // The dialog shows the numeric order id. Confirming dismisses it, shows a
                        // loading indicator and calls the cancel API, and both outcomes dismiss
                        // the loading before reporting. This adapter's list is left unchanged on
                        // success.
                        DialogConfirm.newInstance(mActivity.getString(R.string.cancel_order),
                                model.getOrder().getNumericOrderId(),
                                mActivity.getString(R.string.cancel_order),
                                mActivity.getString(R.string.back),
                                mActivity)
                                .show(view1 -> {
                                    Mtd.dismissAlert();
                                    Mtd.showLoading(mActivity);
                                    APIs.apiCancelOrder(model.getOrder().getOrderId(), new APIs.ApiListener() {
                                        @Override
                                        public void onSuccess(String response) {
                                            Mtd.dismissLoading();
                                            DialogInform.newInstance(mActivity.getString(R.string.canceled_successfully),
                                                    model.getOrder().getNumericOrderId(),
                                                    null,
                                                    null,
                                                    mActivity)
                                                    .show();
                                        }

                                        @Override
                                        public void onFailure(String mess) {
                                            Mtd.dismissLoading();
                                            // The failure text from the API is shown to the user
                                            // as it arrives.
                                            Mtd.toast(mess, mActivity);
                                        }
                                    });

                                });
                    });

                    // Add-order hands the whole order to DialogAddOrder.
                    holder.mTxtAddOrder.setVisibility(View.VISIBLE);
                    holder.mTxtAddOrder.setOnClickListener(view -> {
                        DialogAddOrder.show(model.getOrder(), mActivity);
                    });

                } else if (status.equals("1")) {

                }
            }
        } else {
            if (model.getOrder().getLevel().equals( "completed")) {

            }
        }


    }

    /**
     * One-shot read of Captain/<driverId>/phone. The value is converted with toString and trimmed,
     * so a number stored there also yields its digits. A snapshot that Mtd.isThisDsOk rejects, or
     * a blank phone, shows the no-phone toast, and a cancelled read shows the failure toast.
     */
    private void loadPhone(String driverId) {
        Mtd.db().child("Captain")
                .child(driverId)
                .child("phone")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (Mtd.isThisDsOk(dataSnapshot)) {

                            String phone = dataSnapshot.getValue().toString().trim();
                            if (!TextUtils.isEmpty(phone)) {
                                Mtd.call(phone, mActivity);
                            } else {
                                Mtd.toast(R.string.no_phone_avail, mActivity);
                            }

                        } else {
                            Mtd.toast(R.string.no_phone_avail, mActivity);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Mtd.toast(R.string.onFailure, mActivity);
                    }
                });
    }

    /**
     * Fills the driver and branch names with one-shot reads. Each view becomes visible only when a
     * non-blank name arrives, so a failed read leaves it hidden. A name that arrives after the
     * holder has been recycled for another order is dropped.
     */
    private void showOrder(Order order, ItemTaskLevelVH holder) {
        if (!TextUtils.isEmpty(order.getDriverId())) {
            Mtd.db().child("Captain")
                    .child(order.getDriverId())
                    .child("name")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (Mtd.isThisDsOk(dataSnapshot) && holder.mItemView.getTag() == order) {

                                String name = dataSnapshot.getValue().toString().trim();
                                if (!TextUtils.isEmpty(name)) {
                                    holder.mTxtDriver.setVisibility(View.VISIBLE);
                                    holder.mTxtDriver.setText(name);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
        }

        // The branch name sits under Branch/<storeId>/<branchId>/name, so both ids are needed
        // before reading.
        if (!TextUtils.isEmpty(order.getStoreId()) && !TextUtils.isEmpty(order.getBranchId())) {
            Mtd.db().child("Branch")
                    .child(order.getStoreId())
                    .child(order.getBranchId())
                    .child("name")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (Mtd.isThisDsOk(dataSnapshot) && holder.mItemView.getTag() == order) {

                                String name = dataSnapshot.getValue().toString().trim();
                                if (!TextUtils.isEmpty(name)) {
                                    holder.mTxtBranch.setVisibility(View.VISIBLE);
                                    holder.mTxtBranch.setText(name);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
        }

    }

    /**
     * Each of the id, date and total becomes visible only when present, so the caller must have
     * hidden them first, as onBindViewHolder does. The total string is passed to Mtd.formatPrice
     * for display.
     */
    private void showTask(OfferatOrder task, ItemTaskLevelVH holder) {
        if (!TextUtils.isEmpty(task.getId())) {
            holder.mTxtTaskId.setVisibility(View.VISIBLE);
            holder.mTxtTaskId.setText(task.getId());
        }
        if (task.getDatePlaced() != null) {
            holder.mTxtDate.setVisibility(View.VISIBLE);
            holder.mTxtDate.setText(TimeHP.timeAgo(task.getDatePlaced().getTime(), mActivity));
        }
        if (!TextUtils.isEmpty(task.getTotal())) {
            holder.mTxtPrice.setVisibility(View.VISIBLE);
            holder.mTxtPrice.setText(Mtd.formatPrice(task.getTotal()));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Replaces the contents. Each model's id is recorded as for addItem (task id for "offerat",
     * order id for "order", Mtd.initString() otherwise), but entries in the given list are not
     * checked against one another.
     */
    public void setList(List<TaskLevelModel> list) {
        clearList();
        for (int i = 0; i < list.size(); i++) {
            TaskLevelModel model = list.get(i);
            mList.add(model);
            String itemId = Mtd.initString();
            if (model.getType().equals("offerat")) {
                itemId = model.getTask().getId();
            } else if (model.getType().equals("order")) {
                itemId = model.getOrder().getOrderId();
            }
            mAddedIds.add(itemId);
        }
        // clearList has already notified once; this second notify shows the new rows.
        notifyDataSetChanged();
    }

    /**
     * Empties both lists together so that ids from the old contents no longer block addItem.
     */
    public void clearList() {
        mList.clear();
        mAddedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the model only if its derived id has not been recorded. For example, adding an order
     * whose id was already added does nothing, and that includes an id whose row receiptOrder
     * removed.
     */
    public void addItem(TaskLevelModel model) {
        String itemId = Mtd.initString();
        if (model.getType().equals("offerat")) {
            itemId = model.getTask().getId();
        } else if (model.getType().equals("order")) {
            itemId = model.getOrder().getOrderId();
        }
        if (!mAddedIds.contains(itemId)) {
            mList.add(model);
            mAddedIds.add(itemId);
            notifyDataSetChanged();
        }
    }

    public List<TaskLevelModel> getList() {
        return mList;
    }

}
