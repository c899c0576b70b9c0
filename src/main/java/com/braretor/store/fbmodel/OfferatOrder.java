/*
 * Models one customer order from the Firestore order collection and offers a single asynchronous
 * read of it. Fields carry the stored field names, and the getters and setters let the Firestore
 * mapper fill them; money, percents, distances and durations stay strings that each reader parses.
 * Database.getSingle fetches one document by id, hands the finished task to
 * OrderMapper.toOfferatOrder, stamps every non-null order it returns with the document id and
 * passes the list to a Listener. The items field starts empty and its setter swaps null for an
 * empty list, so a mapped order can be iterated without a null check.
 */
package com.braretor.store.fbmodel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.braretor.store.domain.mapper.OrderMapper;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Order placed by a customer on a restaurant, stored in the Firestore OfferatOrders collection.
 * Money values and durations are strings as stored and have to be parsed by the reader. Property
 * names are the stored field names, except orderSumBeforDiscount (see its accessors).
 */
public class OfferatOrder {

    /**
     * Firestore document id; not a stored field, set by the reader.
     */
    public String id;
    /**
     * Short order number shown to people.
     */
    public String numId;
    /**
     * Order state as stored, e.g. placed, preparing, delivering or canceled.
     */
    public String status;
    /**
     * Preparation time the restaurant promised; empty until it accepts the order.
     */
    public String prepareDuration;
    public String offeratRestaurantId;
    public String tdRestaurantId;
    public String tdOrderId;
    public Localizable restaurantName;
    public String restaurantPhone;
    public String restaurantImage;
    /**
     * Kept as two plain numbers in a CmLatLng rather than a platform location type.
     */
    public CmLatLng restaurantLatLng;
    public String areaId;
    public String branchArea;
    public String customerId;
    public String customerName;
    public String customerPhone;
    public DeliveryAddress deliveryAddress;
    public String deliveryDistance;
    public String deliveryDuration;
    public String deliveryFee;
    public String driverId;
    public String driverPhone;
    public String driverRating;
    public String driverVehicle;
    /**
     * Stored text as written by the ordering side; this class applies no check to it.
     */
    public String paymentMethod;
    public String os;
    /**
     * Being a primitive, this reads as false unless the document sets it.
     */
    public boolean dev;
    /**
     * Primitive like dev, so an order whose document lacks the field counts as not printed.
     */
    public boolean printed;
    /**
     * Each stage date below is a nullable Date, null while the document holds no value for that
     * stage.
     */
    public Date datePlaced;
    public Date dateConfirmed;
    public Date datePrepared;
    public Date datePicked;
    public Date dateDelivered;
    public Date dateCanceled;
    /**
     * Ordered lines; empty, not null, when the document has none.
     */
    public List<CartItem> items = new ArrayList<>();
    /**
     * Unlike items, this list is stored as given and may be null, so readers must check it before
     * iterating.
     */
    public List<AppliedOffer> appliedOffers;
    /**
     * Sum of the items after discounts.
     */
    public String orderSum;
    /**
     * Stored under this spelling; read and written through get/setOrderSumBeforeDiscount.
     */
    public String orderSumBeforDiscount;
    /**
     * Every amount and percent from here on is a string and must be parsed before any arithmetic;
     * a null or non-numeric value is not guarded against here.
     */
    public String subTotal;
    public String taxPercent;
    public String taxAmount;
    public String total;
    public String extraPercentOnMenu;
    public String appPercentFromOrder;
    public String offeratPercentFromCaptain;
    public String appPayment;
    public String customerPayment;
    public String driverPayment;
    public String restaurantPayment;
    public String offeratCommission;
    /**
     * Null when no commission applies to the order; true or false otherwise.
     */
    public Boolean offeratHasTakenCommission;

    /**
     * The mapper builds an order through this no-argument constructor and then fills it through
     * the setters or public fields.
     */
    public OfferatOrder() {
    }

    public String getId() {
        return id;
    }

    /**
     * Database.getSingle calls this after mapping, with the snapshot's document id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getNumId() {
        return numId;
    }

    public void setNumId(String numId) {
        this.numId = numId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPrepareDuration() {
        return prepareDuration;
    }

    public void setPrepareDuration(String prepareDuration) {
        this.prepareDuration = prepareDuration;
    }

    public String getOfferatRestaurantId() {
        return offeratRestaurantId;
    }

    public void setOfferatRestaurantId(String offeratRestaurantId) {
        this.offeratRestaurantId = offeratRestaurantId;
    }

    public String getTdRestaurantId() {
        return tdRestaurantId;
    }

    public void setTdRestaurantId(String tdRestaurantId) {
        this.tdRestaurantId = tdRestaurantId;
    }

    public String getTdOrderId() {
        return tdOrderId;
    }

    public void setTdOrderId(String tdOrderId) {
        this.tdOrderId = tdOrderId;
    }

    public Localizable getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(Localizable restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurantPhone() {
        return restaurantPhone;
    }

    public void setRestaurantPhone(String restaurantPhone) {
        this.restaurantPhone = restaurantPhone;
    }

    public String getRestaurantImage() {
        return restaurantImage;
    }

    public void setRestaurantImage(String restaurantImage) {
        this.restaurantImage = restaurantImage;
    }

    /**
     * May be null when the document has no position for the restaurant.
     */
    public CmLatLng getRestaurantLatLng() {
        return restaurantLatLng;
    }

    public void setRestaurantLatLng(CmLatLng restaurantLatLng) {
        this.restaurantLatLng = restaurantLatLng;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getBranchArea() {
        return branchArea;
    }

    public void setBranchArea(String branchArea) {
        this.branchArea = branchArea;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public DeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(DeliveryAddress deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getDeliveryDistance() {
        return deliveryDistance;
    }

    public void setDeliveryDistance(String deliveryDistance) {
        this.deliveryDistance = deliveryDistance;
    }

    public String getDeliveryDuration() {
        return deliveryDuration;
    }

    public void setDeliveryDuration(String deliveryDuration) {
        this.deliveryDuration = deliveryDuration;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(String deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(String driverRating) {
        this.driverRating = driverRating;
    }

    public String getDriverVehicle() {
        return driverVehicle;
    }

    public void setDriverVehicle(String driverVehicle) {
        this.driverVehicle = driverVehicle;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public boolean isDev() {
        return dev;
    }

    public void setDev(boolean dev) {
        this.dev = dev;
    }

    public boolean isPrinted() {
        return printed;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    /**
     * Null when the document holds no placing time, so callers formatting it must check first.
     */
    public Date getDatePlaced() {
        return datePlaced;
    }

    public void setDatePlaced(Date datePlaced) {
        this.datePlaced = datePlaced;
    }

    public Date getDateConfirmed() {
        return dateConfirmed;
    }

    public void setDateConfirmed(Date dateConfirmed) {
        this.dateConfirmed = dateConfirmed;
    }

    public Date getDatePrepared() {
        return datePrepared;
    }

    public void setDatePrepared(Date datePrepared) {
        this.datePrepared = datePrepared;
    }

    public Date getDatePicked() {
        return datePicked;
    }

    public void setDatePicked(Date datePicked) {
        this.datePicked = datePicked;
    }

    public Date getDateDelivered() {
        return dateDelivered;
    }

    public void setDateDelivered(Date dateDelivered) {
        this.dateDelivered = dateDelivered;
    }

    public Date getDateCanceled() {
        return dateCanceled;
    }

    public void setDateCanceled(Date dateCanceled) {
        this.dateCanceled = dateCanceled;
    }

    public List<CartItem> getItems() {
        return items;
    }

    /**
     * Replacing null with a fresh list keeps the field's non-null rule even when a document stores
     * items as null.
     */
    public void setItems(List<CartItem> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    public List<AppliedOffer> getAppliedOffers() {
        return appliedOffers;
    }

    public void setAppliedOffers(List<AppliedOffer> appliedOffers) {
        this.appliedOffers = appliedOffers;
    }

    public String getOrderSum() {
        return orderSum;
    }

    public void setOrderSum(String orderSum) {
        this.orderSum = orderSum;
    }

    /**
     * Returns the field spelled orderSumBeforDiscount; the accessor spelling differs, so a search
     * for either spelling alone misses the other.
     */
    public String getOrderSumBeforeDiscount() {
        return orderSumBeforDiscount;
    }

    public void setOrderSumBeforeDiscount(String orderSumBeforDiscount) {
        this.orderSumBeforDiscount = orderSumBeforDiscount;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(String taxPercent) {
        this.taxPercent = taxPercent;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getExtraPercentOnMenu() {
        return extraPercentOnMenu;
    }

    public void setExtraPercentOnMenu(String extraPercentOnMenu) {
        this.extraPercentOnMenu = extraPercentOnMenu;
    }

    public String getAppPercentFromOrder() {
        return appPercentFromOrder;
    }

    public void setAppPercentFromOrder(String appPercentFromOrder) {
        this.appPercentFromOrder = appPercentFromOrder;
    }

    public String getOfferatPercentFromCaptain() {
        return offeratPercentFromCaptain;
    }

    public void setOfferatPercentFromCaptain(String offeratPercentFromCaptain) {
        this.offeratPercentFromCaptain = offeratPercentFromCaptain;
    }

    public String getAppPayment() {
        return appPayment;
    }

    public void setAppPayment(String appPayment) {
        this.appPayment = appPayment;
    }

    public String getCustomerPayment() {
        return customerPayment;
    }

    public void setCustomerPayment(String customerPayment) {
        this.customerPayment = customerPayment;
    }

    public String getDriverPayment() {
        return driverPayment;
    }

    public void setDriverPayment(String driverPayment) {
        this.driverPayment = driverPayment;
    }

    public String getRestaurantPayment() {
        return restaurantPayment;
    }

    public void setRestaurantPayment(String restaurantPayment) {
        this.restaurantPayment = restaurantPayment;
    }

    public String getOfferatCommission() {
        return offeratCommission;
    }

    public void setOfferatCommission(String offeratCommission) {
        this.offeratCommission = offeratCommission;
    }

    /**
     * Returns the boxed value; unboxing a null into a boolean throws NullPointerException, so
     * compare with Boolean.TRUE instead of using it directly in a condition.
     */
    public Boolean getOfferatHasTakenCommission() {
        return offeratHasTakenCommission;
    }

    /**
     * Passing null marks the order as one where no commission applies, which is a third state
     * besides true and false.
     */
    public void setOfferatHasTakenCommission(Boolean offeratHasTakenCommission) {
        this.offeratHasTakenCommission = offeratHasTakenCommission;
    }

    /**
     * Receives the orders found; the list is never null and is empty when nothing was found or the
     * read failed.
     */
    public interface Listener {
        /**
         * Called once per getSingle call; a failed read and a missing document both arrive as an
         * empty list and cannot be told apart here.
         */
        void onListen(List<OfferatOrder> list);
    }

    /**
     * Holds only static read helpers and keeps no state between calls.
     */
    public static class Database {

        /**
         * Reads one order by its document id and answers once, later, on the main thread, with a
         * list of zero or one order. The document is turned into the model by
         * OrderMapper.toOfferatOrder, and the document id is copied into the order's id.
         */
        public static void getSingle(String orderId, Listener listener) {
            // TextUtils.isEmpty treats both null and "" as empty, so either one takes this early
            // path.
            if (TextUtils.isEmpty(orderId)) {
                // An empty id cannot address a document; answer like a missing one, still
                // asynchronously.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A new empty list for each call, so the listener may keep or change it
                        // freely.
                        listener.onListen(new ArrayList<>());
                    }
                });
                // Returning here means no Firestore read is started for a blank id.
                return;
            }
            // A single get, not a live listener, so later changes to the order are not reported to
            // this caller.
            Mtd.fs().collection(Cst.offerat_orders_COL).document(orderId).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            // Built fresh inside the callback, so every completion hands over its
                            // own list.
                            List<OfferatOrder> list = new ArrayList<>();
                            // Only a successful task whose result passes Mtd.isDoc is mapped; in
                            // any other case the list stays empty and the listener still runs.
                            if (task.isSuccessful() && Mtd.isDoc(task.getResult())) {
                                for (OfferatOrder order : OrderMapper.toOfferatOrder(task)) {
                                    // The mapper's output may contain nulls; skipping them keeps
                                    // the list free of null entries, so a document that maps to
                                    // nothing gives an empty list.
                                    if (order == null) continue;
                                    // The document id is not a stored field, so it is copied from
                                    // the snapshot; for example a document with id "abc123" yields
                                    // an order whose getId() returns "abc123".
                                    order.setId(task.getResult().getId());
                                    list.add(order);
                                }
                            }
                            // Reached after every completed task, success or failure, so the
                            // caller always gets exactly one answer from this path.
                            listener.onListen(list);
                        }
                    });
        }
    }
}
