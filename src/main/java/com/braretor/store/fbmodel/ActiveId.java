package com.braretor.store.fbmodel;

/**
 * ActiveId/<signInUid>: the Restaurant id that this sign-in currently uses.
 */
public class ActiveId {

    public String id;

    public ActiveId() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
