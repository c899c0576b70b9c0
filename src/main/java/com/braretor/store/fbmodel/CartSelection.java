package com.braretor.store.fbmodel;

/**
 * A selection made for an ordered item; only its title is read, for sorting.
 */
public class CartSelection {

    public String title;

    public CartSelection() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
