/*
 * Helpers that read numeric text fields of an offer order, treating missing or unparsable text as
 * false or zero.
 */
package com.braretor.store.utils;

public class Utils {

    public static boolean isAppliedOffer(ReadableOfferatOrder orderModel) {
        boolean isAppliedOffer;
        try {
            isAppliedOffer = Double.parseDouble(orderModel.orderSumBeforeDiscount) > 0;
        } catch (Exception e) {
            // Null or non-numeric text counts as no offer.
            isAppliedOffer = false;
        }
        return isAppliedOffer;
    }


    public static boolean invoiceTaxable(ReadableOfferatOrder invoice) {
        // Only the exact string "0" counts as untaxed.
        return invoice.taxPercent != null && !invoice.taxPercent.equals("0") ;
    }

    public static Double stringToDouble(String value) {
        Double num = 0.0;
        if (value != null && !value.isBlank()) {
            try {                num = Double.parseDouble(value.trim());            } catch (NumberFormatException e) {}        }
        return num;
    }
}
