/*
 * Turns an OfferatOrder into display-ready strings and a list of ReadablePick rows, one per cart
 * item, for showing or printing. read either uses the order passed to the constructor or fetches
 * it by id. setValueToPrinted then formats dates, money, address and QR data, and nextPick walks
 * the items before handing this object to the listener. The public fields are filled only by the
 * time the listener fires. The listener gets null when the fetch does not return exactly one order
 * or the order has no items.
 */
package com.braretor.store.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.braretor.store.R;
import com.braretor.store.fbmodel.CartItem;
import com.braretor.store.fbmodel.CartOption;
import com.braretor.store.fbmodel.CartSelection;
import com.braretor.store.fbmodel.Localizable;
import com.braretor.store.fbmodel.OfferatOrder;
import com.braretor.store.global.Mtd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadableOfferatOrder {

    private static final String TAG = "ReadableOfferat_TAG";

    public String numOrderId = "";
    public String orderTime, qrData, qrMessage;
    public String orderSum;
    public String dues;
    public String customerPhone;
    public String customerName;
    public String orderSumBeforeDiscount;
    public String deliveryPrice;
    public String total;

    public String taxAmount = "";
    public String taxPercent = "";

    public Localizable restaurantName;
    public String subTotal;
    public String customerAddress;
    public LatLng customerLatLng;
    public String branchName;
    public String cancelTime;

    public String since;

    @Nullable
    public OfferatOrder mTask;
    @Nullable
    private String mTaskId;

    @Nullable
    private ReadableOfferatOrderListener mListener;
    public List<ReadablePick> listReadablePicks;
    private List<CartItem> mItemList;

    private String mRestaurantId;


    private final Context mContext;
    private int mIndexPick;

    public ReadableOfferatOrder(OfferatOrder task, Context context) {
        mTask = task;
        mContext = context;
    }

    public ReadableOfferatOrder(String orderId, Context context) {
        mTaskId = orderId;
        mContext = context;
    }

    public interface ReadableOfferatOrderListener {
        public void onListened(@Nullable ReadableOfferatOrder readableOfferat);
    }

    /**
     * The listener is stored before any work so that both the immediate path and the asynchronous
     * fetch path report through it.
     */
    public void read(ReadableOfferatOrderListener listener) {

        mListener = listener;

        if (mTask != null) {
            setValueToPrinted();

        } else {

            OfferatOrder.Database.getSingle(mTaskId, new OfferatOrder.Listener() {
                @Override
                public void onListen(List<OfferatOrder> listT) {
                    // Zero or several matches for the id are both treated as not found.
                    if (listT.size() != 1) {

                        mListener.onListened(null);

                    } else {

                        mTask = listT.get(0);

                        setValueToPrinted();
                    }
                }
            });
        }

    }

    private void setValueToPrinted() {


        restaurantName = mTask.getRestaurantName();


        numOrderId = mTask.getNumId();

        orderTime = mTask.getDatePlaced() != null ? TimeHP.fullDateFromMillis(mTask.getDatePlaced().getTime()) : "";

        if (mTask.dateCanceled != null) {
            cancelTime = TimeHP.fullDateFromMillis(mTask.dateCanceled.getTime());
        } else {
            // An order that was never canceled gets the current time as its cancel time.
            cancelTime = TimeHP.fullDateFromMillis(System.currentTimeMillis());
        }

        since = mTask.getDatePlaced() != null ? TimeHP.timeAgo(mTask.getDatePlaced().getTime(), mContext) : "";

        orderSum = MoneyHP.strToStr(mTask.getOrderSum());
        deliveryPrice = MoneyHP.strToStr(mTask.getDeliveryFee());

        // Both strings must parse as numbers, or parseDouble throws; for an order sum of "50" and
        // a delivery fee of "10" the subtotal is 60.0, which is then formatted.
        double sub_ = Double.parseDouble(mTask.getOrderSum())
                +
                Double.parseDouble(mTask.getDeliveryFee());

        subTotal = MoneyHP.doubleToString(sub_);

        total = MoneyHP.strToStr(mTask.getTotal());

        // Unlike the other amounts, these three are copied as stored, without MoneyHP formatting.
        orderSumBeforeDiscount = mTask.getOrderSumBeforeDiscount();

        taxAmount = mTask.getTaxAmount();
        taxPercent = mTask.getTaxPercent();

        dues = MoneyHP.strToStr(mTask.getRestaurantPayment());

        customerLatLng = mTask.getDeliveryAddress() != null ? Mtd.cmToLatLng(mTask.getDeliveryAddress().getLatLng()) : null;
        customerAddress = Mtd.getFullAddress(customerLatLng, mContext);
        customerPhone = mTask.getCustomerPhone();
        customerName = mTask.getCustomerName();

        mRestaurantId = mTask.getOfferatRestaurantId();

        mItemList = mTask.getItems();


        if (customerLatLng != null) {
            // For a customer at 30.1, 31.2 this builds "google.navigation:q=30.1,31.2", and qrData
            // ends up as that same string, paired with the directions message.
            String uri_string = "google.navigation:q=" + customerLatLng.latitude + "," + customerLatLng.longitude;
            Uri wrapped_uri = Uri.parse(uri_string);
            Intent raw_qr_intent = new Intent(Intent.ACTION_VIEW, wrapped_uri);
            raw_qr_intent.setPackage("com.google.android.apps.maps");
            qrData = raw_qr_intent.getDataString();
            qrMessage = mContext.getString(R.string.qr_code_desc_for_sunmi_customer_directions);

        } else {
            // Without a delivery location the QR code falls back to a store listing page.
            qrData = "https://play.google.com/store/apps/developer?id=Example+Developer&hl=en_US&gl=US";
            qrMessage = mContext.getString(R.string.qr_code_desc_for_sunmi_play_store);
        }


        if (!mItemList.isEmpty()) {

            listReadablePicks = new ArrayList<>();
            // Starting at -1 lets the first nextPick increment to index 0.
            mIndexPick = -1;
            nextPick();

        } else {
            mListener.onListened(null);
        }


    }

    private void nextPick() {
        // Each call handles one item and recurses for the next, so the stack grows by one frame
        // per item; once the index passes the last item the finished object goes to the listener.
        mIndexPick++;
        if (mIndexPick >= mItemList.size()) {
            mListener.
                    onListened(ReadableOfferatOrder.this);
        } else {

            CartItem itemCart = mItemList.get(mIndexPick);

            ReadablePick readablePick = new ReadablePick();

            /*
             * Options and item selections are sorted alphabetically by title.
             */
            Collections.sort(itemCart.getOptions(), new CartOptionSorter.CartOptionTitleComparator());
            // The sort reorders the cart item's own lists in place, and the pick keeps those same
            // lists, so both see the sorted order.
            Collections.sort(itemCart.getItemsSelections(), new CartSelectionSorter.CartSelectionTitleComparator());

            readablePick.name = itemCart.getName();
            readablePick.desc = itemCart.getDesc();
            readablePick.quantity = itemCart.getAmount();
            readablePick.notes = itemCart.getNote();
            readablePick.weight = "";
            readablePick.price = itemCart.getTotalPrice();

            readablePick.options = itemCart.getOptions();
            readablePick.cartSelections = itemCart.getItemsSelections();

            listReadablePicks.add(readablePick);
            nextPick();
        }
    }



    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing
     * ReadableOfferatOrder; the constructor starts both lists empty rather than null.
     */
    public class ReadablePick {
        public String name;
        public String desc;
        public String quantity;
        public String price;
        public String notes;
        public String weight;
        public String category;
        public List<CartOption> options;
        public List<CartSelection> cartSelections;

        public ReadablePick() {
            options = new ArrayList<>();
            cartSelections = new ArrayList<>();
        }

    }
}
