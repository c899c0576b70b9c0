package com.braretor.store.utils;

import com.braretor.store.fbmodel.CartSelection;

import java.util.Comparator;

/**
 * Utility class to sort cart selections with custom priority:
 * 1. Titles with "اختر" come first
 * 2. Titles with "اختار" come second
 * 3. All other titles follow alphabetically
 */
public class CartSelectionSorter {

    /**
     * "اختر" is a substring of neither ordering; a title containing both is ranked 1 because this
     * check runs first.
     */
    private static final String TARGET_AKHTAR = "اختر";
    private static final String TARGET_IKHTAR = "اختار";

    /**
     * Custom Comparator for CartSelection sorting
     */
    public static class CartSelectionTitleComparator implements Comparator<CartSelection> {

        /**
         * Determines the priority of a title for sorting
         * @param selection The CartSelection object
         * @return Priority value (1 = highest priority, 3 = lowest priority)
         */
        private int getSortPriority(CartSelection selection) {
            // Handle null cases
            if (selection == null || selection.getTitle() == null) {
                // Null selections and null titles share priority 3 with plain titles; compare()
                // then pushes the null titles after the plain ones.
                return 3; // Lowest priority for null titles
            }

            String title = selection.getTitle();

            // Check for "اختر" first (higher priority)
            if (title.contains(TARGET_AKHTAR)) {
                return 1; // Highest priority
            }

            // Check for "اختار" second
            if (title.contains(TARGET_IKHTAR)) {
                return 2; // Second priority
            }

            // All other titles get lowest priority
            return 3;
        }

        @Override
        public int compare(CartSelection o1, CartSelection o2) {
            // Priorities run 1 to 3, so Integer.compare decides the order whenever they differ,
            // before any title text is looked at.
            int priority1 = getSortPriority(o1);
            int priority2 = getSortPriority(o2);

            // If priorities are different, sort by priority (lower number = higher priority)
            if (priority1 != priority2) {
                return Integer.compare(priority1, priority2);
            }

            // If priorities are the same, sort alphabetically
            String title1 = (o1 != null) ? o1.getTitle() : "";
            String title2 = (o2 != null) ? o2.getTitle() : "";

            // Handle null titles
            if (title1 == null && title2 == null) return 0;
            if (title1 == null) return 1;  // null titles go to end
            if (title2 == null) return -1; // non-null titles come first

            // Both have same priority, sort alphabetically
            return title1.compareTo(title2);
        }
    }


}
