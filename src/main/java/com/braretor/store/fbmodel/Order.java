/*
 * Holds one order record as a flat bean that Firestore can write and read back, and that can also
 * be Java-serialized. Nearly every value is a public string, including prices, ratios and
 * distance, so callers parse them themselves. The long constructor fills most fields. It leaves
 * only orderRank, customerAreaId, customerAreaName, customerPhone, billNumber and the two private
 * commission fields at their defaults, so those are set through setters or mapping. startTime is
 * stamped by the Firestore server when the order is saved while it is still null. The *_KEY
 * constants give stored field names for queries and updates.
 */
package com.braretor.store.fbmodel;

import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Order implements Serializable  {

    /**
     * Stored field names for queries and updates; each must match the stored property name
     * exactly. The value "isBagRequired" matches the public field name.
     */
    public static final String ofOrderPrepareDuration_KEY = "ofOrderPrepareDuration";
    public static final String parentOrderId_KEY = "parentOrderId";
    public static final String restaurantConfirmedOfferatOrder_KEY = "restaurantConfirmedOfferatOrder";
    public static final String isBagRequired_KEY = "isBagRequired";

    /**
     * Has a setter but no getter; because the field is public, Firestore still maps it.
     */
    public String orderRank;
    public String storeId;
    public String driverId;
    /**
     * Amounts are kept as text; nothing here parses or validates them, so an empty or non-numeric
     * value reaches callers unchanged.
     */
    public String goodPrice;
    public String deliveryPrice;
    public String level;
    public String buyerPhone;
    public String orderType;
    public String orderId;
    public String status;
    public String branchId;
    public String buyerRegionId;
    public String customerAreaId;
    public String customerAreaName;
    public String task;
    public String customerPhone;
    /**
     * The getter and setter share this same list instance, so changes made through either are
     * visible on the order.
     */
    public ArrayList<String> billList;
    public CmLatLng storeLatLng;
    public CmLatLng buyerLatLng;
    /**
     * Firestore fills this with the server's commit time when the order is written while the field
     * is null; a non-null value is written as is. The constructor passes startTime straight
     * through, so passing null there is what lets the server stamp it.
     */
    @ServerTimestamp
    public Date startTime;
    /**
     * pickTime, endTime and cancelTime carry no annotation and hold only what callers set.
     */
    public Date pickTime;
    public Date endTime;
    public String tariff;
    public String yalaType;
    public String distance;
    public String numericOrderId;
    public boolean watched;
    public boolean offerat;
    public String companyRatio;
    public String orderValue;
    public String branchName;
    public String restaurantName;
    public String branchArea;
    public String vehicle;
    public String canceler;
    public Date cancelTime;
    public String customerName;
    public String billImage;
    public boolean restaurantRankOff;
    /**
     * Stored under the name in isBagRequired_KEY; its accessors are isBagRequired() and
     * setBagRequired(), and the setter assigns this field directly.
     */
    public boolean isBagRequired;
    public String buyerRegionName;
    public String buyerRegionNameRes;
    public String parentOrderId;
    /**
     * Boxed so that null can mean "never set", which a primitive boolean cannot express. Being
     * private, it is reached only through getIsOfferatCommissionOrder and
     * setIsOfferatCommissionOrder, which Firestore maps under the name isOfferatCommissionOrder.
     */
    private Boolean  isOfferatCommissionOrder = null;
    /**
     * Private and null until set; it is read and written only through its getter and setter.
     */
    private String offeratCommissionValueToBeDeductedOnComplete= null;

    public String billNumber;

    /**
     * Needed by Firestore's toObject, which creates the instance before filling fields and
     * setters.
     */
    public Order() {
    }

    /**
     * The argument order must match exactly. Many adjacent parameters are Strings, so a swapped
     * pair still compiles and quietly stores values in the wrong fields.
     */
    public Order(String storeId, String driverId, String goodPrice, String deliveryPrice,
                 String level, String buyerPhone, String orderType, String orderId, String status,
                 String branchId, String buyerRegionId, String task,
                 ArrayList<String> billList,
                 CmLatLng storeLatLng,
                 CmLatLng buyerLatLng, Date startTime, Date pickTime,
                 Date endTime, String tariff, String yalaType,
                 String distance, String numericOrderId, boolean watched,
                 boolean offerat, String companyRatio,
                 String orderValue, String branchName,
                 String restaurantName, String branchArea, String vehicle, String canceler,
                 Date cancelTime, String customerName, String billImage, boolean restaurantRankOff,
                 boolean isBagRequired, String buyerRegionName, String buyerRegionNameRes,
                 String parentOrderId) {
        this.storeId = storeId;
        this.driverId = driverId;
        this.goodPrice = goodPrice;
        this.deliveryPrice = deliveryPrice;
        this.level = level;
        this.buyerPhone = buyerPhone;
        this.orderType = orderType;
        this.orderId = orderId;
        this.status = status;
        this.branchId = branchId;
        this.buyerRegionId = buyerRegionId;
        this.task = task;
        this.billList = billList;
        this.storeLatLng = storeLatLng;
        this.buyerLatLng = buyerLatLng;
        this.startTime = startTime;
        this.pickTime = pickTime;
        this.endTime = endTime;
        this.tariff = tariff;
        this.yalaType = yalaType;
        this.distance = distance;
        this.numericOrderId = numericOrderId;
        this.watched = watched;
        this.offerat = offerat;
        this.companyRatio = companyRatio;
        this.orderValue = orderValue;
        this.branchName = branchName;
        this.restaurantName = restaurantName;
        this.branchArea = branchArea;
        this.vehicle = vehicle;
        this.canceler = canceler;
        this.cancelTime = cancelTime;
        this.customerName = customerName;
        this.billImage = billImage;
        this.restaurantRankOff = restaurantRankOff;
        this.isBagRequired = isBagRequired;
        this.buyerRegionName = buyerRegionName;
        this.buyerRegionNameRes = buyerRegionNameRes;
        this.parentOrderId = parentOrderId;
    }

    public void setCustomerAreaId(String customerAreaId) {
        this.customerAreaId = customerAreaId;
    }

    public String getCustomerAreaId() {
        return customerAreaId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getParentOrderId() {
        return parentOrderId;
    }

    public void setParentOrderId(String parentOrderId) {
        this.parentOrderId = parentOrderId;
    }

    public String getBuyerRegionNameRes() {
        return buyerRegionNameRes;
    }

    public void setBuyerRegionNameRes(String buyerRegionNameRes) {
        this.buyerRegionNameRes = buyerRegionNameRes;
    }

    public String getBuyerRegionName() {
        return buyerRegionName;
    }

    public void setBuyerRegionName(String buyerRegionName) {
        this.buyerRegionName = buyerRegionName;
    }

    public boolean isBagRequired() {
        return isBagRequired;
    }

    public void setBagRequired(boolean bagRequired) {
        isBagRequired = bagRequired;
    }

    public boolean isRestaurantRankOff() {
        return restaurantRankOff;
    }

    public void setRestaurantRankOff(boolean restaurantRankOff) {
        this.restaurantRankOff = restaurantRankOff;
    }

    public String getBillImage() {
        return billImage;
    }

    public void setBillImage(String billImage) {
        this.billImage = billImage;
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

    public Date getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(Date cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCanceler() {
        return canceler;
    }

    public void setCanceler(String canceler) {
        this.canceler = canceler;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getBranchArea() {
        return branchArea;
    }

    public void setBranchArea(String branchArea) {
        this.branchArea = branchArea;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    /**
     * customerAreaName has a setter but no getter, so it can only be read through the public
     * field.
     */
    public void setCustomerAreaName(String customerAreaName) {
        this.customerAreaName = customerAreaName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }
    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(String orderValue) {
        this.orderValue = orderValue;
    }

    public String getCompanyRatio() {
        return companyRatio;
    }

    public void setCompanyRatio(String companyRatio) {
        this.companyRatio = companyRatio;
    }

    /**
     * The only write accessor for orderRank; read the public field directly.
     */
    public void setOrderRank(String orderRank) {
        this.orderRank = orderRank;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public boolean isOfferat() {
        return offerat;
    }

    public void setOfferat(boolean offerat) {
        this.offerat = offerat;
    }

    public String getNumericOrderId() {
        return numericOrderId;
    }

    public void setNumericOrderId(String numericOrderId) {
        this.numericOrderId = numericOrderId;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getYalaType() {
        return yalaType;
    }

    public void setYalaType(String yalaType) {
        this.yalaType = yalaType;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(String deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBuyerRegionId() {
        return buyerRegionId;
    }

    public void setBuyerRegionId(String buyerRegionId) {
        this.buyerRegionId = buyerRegionId;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public ArrayList<String> getBillList() {
        return billList;
    }

    public void setBillList(ArrayList<String> billList) {
        this.billList = billList;
    }

    public CmLatLng getStoreLatLng() {
        return storeLatLng;
    }

    public void setStoreLatLng(CmLatLng storeLatLng) {
        this.storeLatLng = storeLatLng;
    }

    public CmLatLng getBuyerLatLng() {
        return buyerLatLng;
    }

    public void setBuyerLatLng(CmLatLng buyerLatLng) {
        this.buyerLatLng = buyerLatLng;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getPickTime() {
        return pickTime;
    }

    public void setPickTime(Date pickTime) {
        this.pickTime = pickTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getOfferatCommissionValueToBeDeductedOnComplete() {
        return offeratCommissionValueToBeDeductedOnComplete;
    }

    public void setOfferatCommissionValueToBeDeductedOnComplete(String offeratCommissionValueToBeDeductedOnComplete) {
        this.offeratCommissionValueToBeDeductedOnComplete = offeratCommissionValueToBeDeductedOnComplete;
    }

    /**
     * Returns null, not false, when the flag was never set. Callers must check for null before
     * unboxing: for example, if (order.getIsOfferatCommissionOrder()) throws NullPointerException
     * on an order without the flag.
     */
    public Boolean getIsOfferatCommissionOrder() {
        return isOfferatCommissionOrder;
    }

    public void setIsOfferatCommissionOrder(Boolean isOfferatCommissionOrder) {
        this.isOfferatCommissionOrder = isOfferatCommissionOrder;
    }

    /**
     * Stored field name of task, used like the *_KEY constants at the top of the class.
     */
    public static final String task_KEY = "task";

}
