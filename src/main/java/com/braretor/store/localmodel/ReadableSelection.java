/*
 * Named selection holding a list of items, each with a string name and price, plus key constants
 * matching those field names.
 */
package com.braretor.store.localmodel;

import java.util.List;

public class ReadableSelection {
    public String name;
    public List<Item> items;

    public static class Item {

        public static final String name_KEY = "name";
        public static final String price_KEY = "price";

        public String name;
        public String price;
    }
}
