/*
 * Orders cart options so that titles containing TARGET_AKHTAR come first, then titles containing
 * TARGET_IKHTAR, then all others. Ties within a rank are broken by natural String order.
 */
package com.braretor.store.utils;

import com.braretor.store.fbmodel.CartOption;

import java.util.Comparator;

public class CartOptionSorter {
    private static final String TARGET_AKHTAR = "اختر";
    private static final String TARGET_IKHTAR = "اختار";

    public static class CartOptionTitleComparator implements Comparator<CartOption> {

        /**
         * The constants are checked in this order, so a title containing both ranks 1. Null
         * options and null titles rank 3.
         */
        private int getSortPriority(CartOption option) {
            if (option == null || option.getTitle() == null) return 3;

            String title = option.getTitle();

            if (title.contains(TARGET_AKHTAR)) return 1;
            if (title.contains(TARGET_IKHTAR)) return 2;
            return 3;
        }

        @Override
        public int compare(CartOption o1, CartOption o2) {
            int priority1 = getSortPriority(o1);
            int priority2 = getSortPriority(o2);

            if (priority1 != priority2) return Integer.compare(priority1, priority2);

            // A null option is treated as an empty title, so it sorts before other rank-3 titles.
            // A non-null option with a null title sorts after every non-null title of the same
            // rank.
            String t1 = o1 != null ? o1.getTitle() : "";
            String t2 = o2 != null ? o2.getTitle() : "";

            if (t1 == null && t2 == null) return 0;
            if (t1 == null) return 1;
            if (t2 == null) return -1;

            return t1.compareTo(t2);
        }
    }
}
