package com.braretor.store.localmodel;

/**
 * A menu category as shown in the category spinner: its id, its title and the restaurant it
 * belongs to.
 */
public class CustomSpinnerItem {

    private String id;
    private String title;
    private String restaurantId;

    public CustomSpinnerItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }
}
