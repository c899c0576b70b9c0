/*
 * Plain holder that pairs a group string with an item string.
 */
package com.braretor.store.localmodel;

public class Nesting {
    public String group;
    public String item;

    public Nesting(String group, String item) {
        this.group = group;
        this.item = item;
    }
}
