package com.braretor.store.fbmodel;

/**
 * Kitchen record of a branch (Branch.kitchen). The app reads none of its fields, so nothing is
 * mapped; a stored kitchen value must therefore be an object, not a plain value.
 */
public class Kitchen {

    public Kitchen() {
    }
}
