package com.braretor.store.localmodel;

/**
 * An id with the title shown for it in a pick list.
 */
public class ItemModel {

    private final String id;
    private final String title;

    public ItemModel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
