package com.braretor.store.fbmodel;

/**
 * One chosen option of an ordered item. Quantity and price are kept as the strings they were read
 * as; title is the heading of the option group and may be null.
 */
public class CartOption {

    public String id;
    public String name;
    public String quantity;
    public String price;
    public String title;

    public CartOption() {
    }

    public CartOption(String id, String name, String quantity, String price) {
        this.id = id;
        this.name = name;
        this.quantity = quantity;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
