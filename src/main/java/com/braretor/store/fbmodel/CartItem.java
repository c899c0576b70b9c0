package com.braretor.store.fbmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of an offerat order. Amounts are strings as read from the order document; amount holds
 * the ordered quantity. The option and selection lists start empty, never null, because readers
 * sort them in place.
 */
public class CartItem {

    public String name;
    public String desc;
    public String note;
    public String amount;
    public String price;
    public String total;
    public String totalPrice;
    public String totalWithDiscount;
    public List<CartOption> options = new ArrayList<>();
    public List<CartSelection> itemsSelections = new ArrayList<>();

    public CartItem() {
    }

    /**
     * Appends the given options to the ones already held; a null list adds nothing.
     */
    public void addOptions(List<CartOption> newOptions) {
        if (newOptions == null) return;
        if (options == null) options = new ArrayList<>();
        options.addAll(newOptions);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalWithDiscount() {
        return totalWithDiscount;
    }

    public void setTotalWithDiscount(String totalWithDiscount) {
        this.totalWithDiscount = totalWithDiscount;
    }

    public List<CartOption> getOptions() {
        return options;
    }

    public void setOptions(List<CartOption> options) {
        this.options = options != null ? options : new ArrayList<>();
    }

    public List<CartSelection> getItemsSelections() {
        return itemsSelections;
    }

    public void setItemsSelections(List<CartSelection> itemsSelections) {
        this.itemsSelections = itemsSelections != null ? itemsSelections : new ArrayList<>();
    }
}
