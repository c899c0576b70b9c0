/*
 * Shows orders as cards whose colors, buttons and text body depend on the order's level
 * ("shipping", "completed"), its status ("0", "1") and whether it has a task. The body is built up
 * in body[0] as labelled lines, and part of it arrives later from Firebase lookups: the captain's
 * name and phone, and the task status. Those late callbacks compare the holder's tag with their
 * order and write nothing when the holder now shows another order. Row actions (check, cancel,
 * refresh after preparing, rate) go to the OrderItemCheckListener. That listener is called without
 * a null check, so setOrderItemCheckListener must run before any of those taps. Orders arrive
 * through set, which also reloads the rated order ids, and the checked rows come through
 * setSelectedIds.
 */
package com.braretor.store.adapter.order;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.braretor.store.R;
import com.braretor.store.debug.DEBUG;
import com.braretor.store.fbmodel.OfferatOrder;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.Callback;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.DialogAddOrder;
import com.braretor.store.utils.DialogPrepareOfOrder;
import com.braretor.store.utils.MoneyHP;
import com.braretor.store.utils.TimeHP;
import com.braretor.store.viewholder.ItemOrderVH;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class OrderAdapter extends RecyclerView.Adapter<ItemOrderVH> {

    private final FragmentActivity mActivity;
    private final List<Order> mList;
    /**
     * Order ids whose checkbox shows as checked. A tap only reports to the listener; the list
     * changes only through setSelectedIds and clearSelectedIds.
     */
    private final List<String> selectedIds = new ArrayList<>();
    /**
     * Null until setOrderItemCheckListener is called.
     */
    private OrderItemCheckListener listener;
    /**
     * The looked-up name and phone of each row's driver, by driver id, for the rate button.
     */
    private final Map<String, String> driverNames = new HashMap<>(), driverPhones = new HashMap<>();
    /**
     * Numeric order ids read from Paper under "orderIds". A completed order in this list gets no
     * rate button, and the list is empty until set is first called.
     */
    List<String> ratedOrderIds;

    public OrderAdapter(FragmentActivity activity) {
        this.mActivity = activity;
        mList = new ArrayList<>();
        ratedOrderIds = new ArrayList<>();
    }

    public void setOrderItemCheckListener(OrderItemCheckListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemOrderVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemOrderVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemOrderVH holder, int position) {

        final Order order = mList.get(position);
        // The order the row now shows; a lookup that returns for another order writes nothing.
        holder.mItemView.setTag(order);

        // TextUtils.equals tolerates a null level here, but later checks call getLevel().equals
        // and need a non-null level.
        holder.checkBox.setVisibility(TextUtils.equals(order.getLevel(), "shipping") ? View.VISIBLE : View.GONE);
        // The rate button is matched by the numeric order id, while the checkbox below is matched
        // by getOrderId.
        holder.btnRateDriver.setVisibility(TextUtils.equals(order.getLevel(), "completed") && !ratedOrderIds.contains(order.getNumericOrderId()) ?
                View.VISIBLE : View.GONE);

        holder.checkBox.setChecked(selectedIds.contains(order.getOrderId()));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the state after the tap has toggled the box; selectedIds is not changed
                // here.
                listener.onCheck(order, holder.checkBox.isChecked());
            }
        });


        // Both branches set every color, so a recycled holder never keeps the other style.
        if (!TextUtils.isEmpty(order.getTask())) {

            holder.mFrmRoot.setBackgroundResource(R.drawable.bg_card_border_of);

            holder.mLinRoot.setBackgroundResource(R.drawable.square_pale_yellow);

            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.offeratAccent));
            // The background is cleared because the "placed" task status may have set a violet one
            // on this holder before.
            holder.mTxtStatus.setBackgroundResource(0);

            holder.mTxtCancelOrder.setTextColor(ContextCompat.getColor(mActivity, R.color.offeratAccent));

            holder.mTxtCall.setTextColor(ContextCompat.getColor(mActivity, R.color.offeratAccent));

            holder.mTxtChat.setTextColor(ContextCompat.getColor(mActivity, R.color.offeratAccent));

            holder.mTxtTaskDetails.setTextColor(ContextCompat.getColor(mActivity, R.color.offeratAccent));

            holder.mTxtTracking.setTextColor(ContextCompat.getColor(mActivity, R.color.offeratAccent));

        } else {

            holder.mFrmRoot.setBackgroundResource(R.drawable.bg_card_border_td);

            holder.mLinRoot.setBackgroundResource(R.drawable.square_pale_purple);

            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
            holder.mTxtStatus.setBackgroundResource(0);

            holder.mTxtCancelOrder.setTextColor(ContextCompat.getColor(mActivity, R.color.red));

            holder.mTxtCall.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));

            holder.mTxtChat.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));

            holder.mTxtTaskDetails.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));

            holder.mTxtTracking.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        }

        // The status text and click handler are cleared on each bind, because for task orders they
        // are filled only later and may never be filled.
        holder.mTxtStatus.setText("");
        holder.mTxtStatus.setOnClickListener(null);

        // A one-element array lets the anonymous callbacks below append to the same text, since
        // captured locals must be effectively final.
        final String[] body = {""};

        if (order.getStartTime() != null) {

            // For example, "the_time // <clock time> - <time ago>", where both parts come from the
            // start time in milliseconds.
            body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.the_time)
                    + " // "
                    + TimeHP.timeFromMillis(order.getStartTime().getTime())
                    + " - "
                    + TimeHP.timeAgo(order.getStartTime().getTime(), mActivity));
        }

        // Only shipping orders get a status line, saying either when the captain picked the order
        // up or that he has not yet.
        if (order.getLevel().equals("shipping")) {
            if (order.getPickTime() != null) {

                body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.the_status)
                        + " // "
                        + mActivity.getString(R.string.captain_received)
                        + " "
                        + TimeHP.timeFromMillis(order.getPickTime().getTime())
                        + " ("
                        + TimeHP.timeAgo(order.getPickTime().getTime(), mActivity)
                        + ")");

            } else {

                body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.the_status)
                        + " // "
                        + mActivity.getString(R.string.captain_not_received_yet));
            }
        }

        // The text is shown now; each later append, here or in a callback, sets the whole text
        // again.
        holder.mTxtBody.setText(body[0]);

        // The name and the phone are two independent one-time reads, and either may finish first.
        if (!TextUtils.isEmpty(order.getDriverId())) {

            Mtd.db()
                    .child("Captain")
                    .child(order.getDriverId())
                    .child("name")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Both the snapshot and the holder's current order are checked before
                            // getValue is read.
                            if (!Mtd.isThisDsOk(dataSnapshot) || holder.mItemView.getTag() != order) return;
                            String driverName = dataSnapshot.getValue().toString().trim();
                            if (Mtd.isThisDsOk(dataSnapshot) && !TextUtils.isEmpty(driverName)) {

                                // These lookups finish after binding, so the captain's name and
                                // phone land at the end of the body in arrival order; a holder
                                // recycled for another order meanwhile gets neither.
                                body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.captain)
                                        + " // "
                                        + driverName);

                                holder.mTxtBody.setText(body[0]);

                                // Cached for the rate button, by driver id.
                                driverNames.put(order.getDriverId(), driverName);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

            Mtd.db()
                    .child("Captain")
                    .child(order.getDriverId())
                    .child("phone")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (!Mtd.isThisDsOk(dataSnapshot) || holder.mItemView.getTag() != order) return;
                            // Same checks as the name lookup; the phone is appended and cached for
                            // the rate button.
                            String driverPhone = dataSnapshot.getValue().toString().trim();
                            if (Mtd.isThisDsOk(dataSnapshot) && !TextUtils.isEmpty(driverPhone)) {
                                body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.captain_phone)
                                        + " // "
                                        + driverPhone);

                                holder.mTxtBody.setText(body[0]);

                                driverPhones.put(order.getDriverId(), driverPhone);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }


        // Both ids must be present, but the line shows getBranchName.
        if (!TextUtils.isEmpty(order.getStoreId())
                && !TextUtils.isEmpty(order.getBranchId())) {
            body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.branch)
                    + " // "
                    + order.getBranchName());

            holder.mTxtBody.setText(body[0]);
        }

        // The status view is shown only for shipping orders and is hidden for the rest.
        if (order.getLevel().equals("shipping")) {
            holder.mTxtStatus.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(order.getTask())) {
                // The status for task orders is filled when this lookup returns, replacing the
                // empty text set before, unless the holder now shows another order.
                OfferatOrder.Database.getSingle(order.getTask(), new OfferatOrder.Listener() {
                    @Override
                    public void onListen(List<OfferatOrder> list) {
                        if (holder.mItemView.getTag() != order) return;
                        // Zero matches, or more than one, leave the status blank.
                        if (list.size() != 1) {

                            holder.mTxtStatus.setText("");
                            return;
                        }
                        final OfferatOrder offeratOrder = list.get(0);

                        // Any exception here, such as a null status, leaves the status as it was
                        // before the catch.
                        try {
                            // A "placed" offer invites the user to prepare it; the violet
                            // highlight is added only while no prepare duration is set.
                            if (offeratOrder.getStatus().equals("placed")) {

                                holder.mTxtStatus.setText(mActivity.getString(R.string.press_to_prepare)
                                        + "  #"
                                        + order.getNumericOrderId());

                                if (TextUtils.isEmpty(offeratOrder.getPrepareDuration())) {

                                    holder.mTxtStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                                    holder.mTxtStatus.setBackgroundResource(R.drawable.square_violet);
                                }

                                holder.mTxtStatus.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Opens the prepare dialog for the offer's own id, and on
                                        // success asks the listener to refresh the list.
                                        new DialogPrepareOfOrder(mActivity, offeratOrder.getId(), new Callback() {
                                            @Override
                                            public void onSuccess(Map<String, Object> map) {

                                                listener.onRefresh();
                                            }

                                            @Override
                                            public void onFailure(String failure) {
                                                Mtd.toast(failure, mActivity);
                                            }

                                            @Override
                                            public void onEmpty() {
                                                Mtd.toast(R.string.missid_info, mActivity);
                                            }

                                            @Override
                                            public void onMessage(String message) {
                                                Mtd.toast(message, mActivity);
                                            }
                                        }).run();
                                    }
                                });

                            } else if (offeratOrder.getStatus().equals("preparing")) {

                                // While preparing, the text shows whether a captain has been
                                // assigned yet, based on the offer's driver id.
                                if (offeratOrder.getDriverId() == null) {

                                    holder.mTxtStatus.setText(mActivity.getString(R.string.waiting_hire_captain)
                                            + "  #"
                                            + order.getNumericOrderId());

                                } else {

                                    holder.mTxtStatus.setText(mActivity.getString(R.string.captain_hired)
                                            + "  #"
                                            + order.getNumericOrderId());
                                }
                                holder.mTxtStatus.setOnClickListener(null);

                            } else if (offeratOrder.getStatus().equals("delivering")) {
                                // A delivering offer shows its text with no background.
                                holder.mTxtStatus.setText(mActivity.getString(R.string.delivering)
                                        + "  #"
                                        + order.getNumericOrderId());
                                holder.mTxtStatus.setBackgroundResource(0);
                            } else {
                                holder.mTxtStatus.setText("");
                            }
                        } catch (Exception ignore) {
                        }
                    }
                });

            } else if (order.getStatus().equals("0")) {
                // Without a task, status "0" means the order is going to the restaurant and "1"
                // means it is going to the customer; any other status leaves the line blank.
                holder.mTxtStatus.setText(mActivity.getString(R.string.to_restaurant)
                        + "  #"
                        + order.getNumericOrderId());
                holder.mTxtStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
                holder.mTxtStatus.setBackgroundResource(0);
            } else if (order.getStatus().equals("1")) {
                holder.mTxtStatus.setText(mActivity.getString(R.string.to_customer)
                        + "  #"
                        + order.getNumericOrderId());
                holder.mTxtStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
                holder.mTxtStatus.setBackgroundResource(0);
            } else {
                holder.mTxtStatus.setText("");
            }
        } else {
            holder.mTxtStatus.setVisibility(View.GONE);
        }

        // orderValue
        if (!TextUtils.isEmpty(order.getOrderValue())) {

            // Both money values pass through MoneyHP.ui before they are shown.
            body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.order_value)
                    + " // "
                    + MoneyHP.ui(order.getOrderValue()));

            holder.mTxtBody.setText(body[0]);
        }

        // deliveryPrice
        if (!TextUtils.isEmpty(order.getDeliveryPrice())) {

            body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.delivery_price)
                    + " // "
                    + MoneyHP.ui(order.getDeliveryPrice()));

            holder.mTxtBody.setText(body[0]);
        }

        // Tracking needs both an assigned driver and the shipping level; the card tap at the root
        // uses the same rule.
        if (!TextUtils.isEmpty(order.getDriverId())
                && order.getLevel().equals("shipping")) {

            holder.mTxtTracking.setVisibility(View.VISIBLE);

            holder.mTxtTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mtd.launchTrackingAV(order.getOrderId(), mActivity);
                }
            });
        } else {
            holder.mTxtTracking.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getTask())) {

            holder.mTxtTaskDetails.setVisibility(View.VISIBLE);

            holder.mTxtTaskDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AvLauncher.launchOfferatOrderDetailsAV(order.getTask(), mActivity);
                }
            });
        } else {
            holder.mTxtTaskDetails.setVisibility(View.GONE);
        }

        // Chat and call both appear once a driver id is set, whatever the level.
        if (!TextUtils.isEmpty(order.getDriverId())) {

            holder.mTxtChat.setVisibility(View.VISIBLE);

            holder.mTxtChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mtd.launchChatAV(order.getOrderId(), order.getDriverId(), mActivity);
                }
            });
        } else {
            holder.mTxtChat.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getDriverId())) {

            holder.mTxtCall.setVisibility(View.VISIBLE);

            holder.mTxtCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone is read again on each tap rather than taken from driverPhones, so
                    // the call uses this order's driver.
                    Mtd.db()
                            .child("Captain")
                            .child(order.getDriverId())
                            .child("phone")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // isThisDsOk is checked before toString, so a missing phone
                                    // reaches the toast.
                                    if (Mtd.isThisDsOk(dataSnapshot) && !TextUtils.isEmpty(dataSnapshot.getValue().toString().trim())) {
                                        Mtd.call(dataSnapshot.getValue().toString().trim(), mActivity);
                                    } else {
                                        Mtd.toast(R.string.missid_info, mActivity);
                                    }
                                }

                                // A failed read shows the onFailure toast and places no call.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Mtd.toast(R.string.onFailure, mActivity);
                                }
                            });
                }
            });
        } else {
            holder.mTxtCall.setVisibility(View.GONE);
        }

        // Cancel and add-order appear only for a status "0" order that has no task.
        if (order.getStatus().equals("0")
                && TextUtils.isEmpty(order.getTask())) {

            holder.mTxtCancelOrder.setVisibility(View.VISIBLE);

            //Cancel
            holder.mTxtCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel(order);
                }
            });

            if (TextUtils.isEmpty(order.getTask())) {
                holder.mTxtAddOrder.setVisibility(View.VISIBLE);
            } else {
                holder.mTxtAddOrder.setVisibility(View.GONE);
            }
        } else {
            holder.mTxtCancelOrder.setVisibility(View.GONE);

            holder.mTxtAddOrder.setVisibility(View.GONE);
        }

        // The handler is set on every row, but the button is visible only when the condition above
        // holds.
        holder.mTxtAddOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogAddOrder.show(order, mActivity);
            }
        });

        // A completed order hides the whole button row, including the cancel button shown above.
        if (order.getLevel().equals("completed")) {
            holder.mLinButtons.setVisibility(View.GONE);
        } else {
            holder.mLinButtons.setVisibility(View.VISIBLE);
        }

        holder.mLinRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(order.getDriverId())
                        && order.getLevel().equals("shipping")) {
                    Mtd.launchTrackingAV(order.getOrderId(), mActivity);
                }
            }
        });

        // customerName
        if (!TextUtils.isEmpty(order.getCustomerName())) {

            body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.customer_name)
                    + " // "
                    + order.getCustomerName());

            holder.mTxtBody.setText(body[0]);
        }

        // customerPhone
        if (!TextUtils.isEmpty(order.getCustomerPhone())) {

            body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.customer_phone)
                    + " // "
                    + order.getCustomerPhone());

            holder.mTxtBody.setText(body[0]);
        }

        // customerArea
        String customerArea = "";
        // The buyer region name is used first, and getBuyerRegionNameRes is the fallback when it
        // is empty.
        if (!TextUtils.isEmpty(order.getBuyerRegionName())) {
            customerArea = order.getBuyerRegionName();
        } else if (!TextUtils.isEmpty(order.getBuyerRegionNameRes())) {
            customerArea = order.getBuyerRegionNameRes();
        }

        if (!TextUtils.isEmpty(customerArea)) {

            body[0] = Mtd.addStringWithNewLine(body[0], mActivity.getString(R.string.customer_area)
                    + " // "
                    + customerArea);

            holder.mTxtBody.setText(body[0]);
        }

        // Returning false leaves the long press unconsumed; the order's JSON is logged only in
        // debug mode.
        holder.mLinRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (DEBUG.isDebugging()) {
                    DEBUG.log("clicked_order", new Gson().toJson(order));
                }
                return false;
            }
        });

        holder.btnRateDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The driver name and phone come from the caches, so they are null if their
                // lookups have not stored a value yet.
                listener.onRateClick(order.getNumericOrderId(),
                        order.driverId, driverNames.get(order.driverId), driverPhones.get(order.driverId),
                        Auth.uID(), Auth.uName(), Auth.uArea());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    // region Util methods

    public void set(List<Order> list) {
        // Copies the given orders into the adapter's own list and reloads the rated ids before the
        // redraw, so rate buttons match storage.
        mList.clear();
        mList.addAll(list);
        updateRatedOrderIds();
        notifyDataSetChanged();

    }

    /**
     * Leaves the selected ids and the rated ids as they are.
     */
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole selection and redraws every row to update the checkboxes.
     */
    public void setSelectedIds(List<String> ids) {
        selectedIds.clear();
        selectedIds.addAll(ids);
        notifyDataSetChanged();

    }

    public void clearSelectedIds() {
        selectedIds.clear();
        notifyDataSetChanged();

    }

    // endregion //Util methods

    private void updateRatedOrderIds() {
        // Paper returns the given empty list when nothing is stored under the key.
        ratedOrderIds =
                Paper.book().read("orderIds", new ArrayList<>());

    }
}
