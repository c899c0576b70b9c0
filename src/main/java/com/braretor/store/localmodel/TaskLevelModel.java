/*
 * Mutable holder that pairs a type string with an OfferatOrder and an Order; the no-argument
 * constructor leaves all three null for the setters to fill.
 */
package com.braretor.store.localmodel;

import com.braretor.store.fbmodel.OfferatOrder;
import com.braretor.store.fbmodel.Order;

public class TaskLevelModel {

    private String type;
    private OfferatOrder offeratOrder;
    private Order order;

    public TaskLevelModel() {
    }

    public TaskLevelModel(String type, OfferatOrder offeratOrder, Order order) {
        this.type = type;
        this.offeratOrder = offeratOrder;
        this.order = order;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * getTask and setTask read and write the OfferatOrder field, not a separate task object.
     */
    public OfferatOrder getTask() {
        return offeratOrder;
    }

    public void setTask(OfferatOrder offeratOrder) {
        this.offeratOrder = offeratOrder;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
