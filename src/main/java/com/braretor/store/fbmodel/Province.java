package com.braretor.store.fbmodel;

/**
 * Firestore Province document; the id is the document id, copied in by the reader.
 */
public class Province {

    public String id;
    public String name;

    public Province() {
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
}
