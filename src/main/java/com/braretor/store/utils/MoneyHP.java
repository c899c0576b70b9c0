/*
 * Turns money amounts given as text, Double or Float into two-decimal strings or numbers, and
 * builds a styled label from them. The first four converters split on an Arabic decimal separator
 * or a comma, then parse the whole part with a US NumberFormat. ui runs its input through
 * strToStr, groups the thousands, prefixes the currency sign and shrinks both the sign and the
 * fraction.
 */
package com.braretor.store.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.braretor.store.global.Mtd;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class MoneyHP {

    /**
     * Fallback that ui substitutes for null or empty input.
     */
    public static String _0_string = "0.00";
    public static final double _0_num = 0.00;

    /**
     * Splits on an Arabic decimal separator or on a comma, parses the whole part as a US-format
     * number, keeps the fraction's digits as written and rejoins them with a dot. Any exception,
     * including a null input, gives null.
     */
    public static Double strToNum(String from) {
        // NumberFormat.parse reads the longest numeric prefix and throws ParseException when the
        // text does not start with a number; the catch below turns that into null.
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        Number tmp;
        String result = "";
        try {
            if (from.contains("٫")) {
                String fraction = from.split("٫")[1];
                tmp = format.parse(from.split("٫")[0].trim());
                result = "" + tmp;
                if (!TextUtils.isEmpty(fraction))
                    result = result + "." + Mtd.arabicToEnglishNumber(fraction.trim());
            } else if (from.contains(",")) {
                String fraction = from.split(",")[1];
                tmp = format.parse(from.split(",")[0].trim());
                result = "" + tmp;
                if (!TextUtils.isEmpty(fraction))
                    result = result + "." + Mtd.arabicToEnglishNumber(fraction.trim());
            } else {
                tmp = format.parse(from);
                result = tmp.toString();
            }
            // Rounds through a two-decimal string, so "1,5" becomes 1.5 and "3.456" becomes 3.46.
            return Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(result)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Double.toString output is parsed back, so 12.5 gives "12.50"; a null argument becomes the
     * text "null", which fails to parse and returns null.
     */
    public static String doubleToString(Double doub) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        Number tmp;
        String string, result = "";
        string = "" + doub;
        try {
            if (string.contains("٫")) {
                String fraction = string.split("٫")[1];
                tmp = format.parse(string.split("٫")[0].trim());
                result = "" + tmp;
                if (!TextUtils.isEmpty(fraction))
                    result = result + "." + format.parse(fraction.trim());
            } else if (string.contains(",")) {
                String fraction = string.split(",")[1];
                tmp = format.parse(string.split(",")[0].trim());
                result = "" + tmp;
                if (!TextUtils.isEmpty(fraction))
                    result = result + "." + format.parse(fraction.trim());
            } else {
                tmp = format.parse(string);
                result = tmp.toString();
            }
        } catch (Exception e) {
            return null;
        }

        return String.format(Locale.US, "%.2f", Double.parseDouble(result));
    }

    /**
     * Same path as doubleToString on the float's text; 0.1f gives "0.1" and then "0.10".
     */
    public static String floatToString(Float doub) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        Number tmp;
        String string, result = "";
        string = "" + doub;
        try {
            if (string.contains("٫")) {
                String fraction = string.split("٫")[1];
                tmp = format.parse(string.split("٫")[0].trim());
                result = "" + tmp;
                if (!TextUtils.isEmpty(fraction))
                    result = result + "." + format.parse(fraction.trim());
            } else if (string.contains(",")) {
                String fraction = string.split(",")[1];
                tmp = format.parse(string.split(",")[0].trim());
                result = "" + tmp;
                if (!TextUtils.isEmpty(fraction))
                    result = result + "." + format.parse(fraction.trim());
            } else {
                tmp = format.parse(string);
                result = tmp.toString();
            }
        } catch (Exception e) {
            return null;
        }

        return String.format(Locale.US, "%.2f", Double.parseDouble(result));
    }

    /**
     * Same parsing as strToNum but returns the two-decimal text, for example "1234.5" gives
     * "1234.50"; ui splits this text on its dot.
     */
    public static String strToStr(String from) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        Number tmp;
        String result = "";
        try {
            if (from.contains("٫")) {
                String fraction = from.split("٫")[1];
                tmp = format.parse(from.split("٫")[0].trim());
                result = "" + tmp;
                if (!TextUtils.isEmpty(fraction))
                    result = result + "." + Mtd.arabicToEnglishNumber(fraction.trim());
            } else if (from.contains(",")) {
                String fraction = from.split(",")[1];
                tmp = format.parse(from.split(",")[0].trim());
                result = "" + tmp;
                if (!TextUtils.isEmpty(fraction))
                    result = result + "." + Mtd.arabicToEnglishNumber(fraction.trim());
            } else {
                tmp = format.parse(from);
                result = tmp.toString();
            }
            return String.format(Locale.US, "%.2f", Double.parseDouble(result));
        } catch (Exception e) {
            return null;
        }
    }

    public static SpannableStringBuilder ui(String number) {

        // Two characters long, which matches the 0 to 2 ranges of the first two spans below.
        String currencySign = "JD";

        if (TextUtils.isEmpty(number))
            number = _0_string;

        // strToStr returns null for text that will not parse, and this line then throws.
        String[] split = strToStr(number).split("\\.");

        // The sign is taken from the text rather than the number because "-0" parses to 0 and
        // would lose it; "-1234" becomes "-1,234" with the grouping separator of the default
        // locale.
        split[0] = (split[0].startsWith("-") ? "-" : "") + String.format("%,d", Math.abs(Long.parseLong(split[0])));

        number = currencySign + split[0] + "." + split[1];

        number = Mtd.arabicToEnglishNumber(number);

        SpannableStringBuilder ssb = new SpannableStringBuilder(number);
        ssb.setSpan(new RelativeSizeSpan(0.6f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new CustomCharacterSpanHP(), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last three characters are the dot and two decimals, for example ".50" in
        // "JD1,234.50", drawn at 60% size.
        ssb.setSpan(new RelativeSizeSpan(0.6f), ssb.length() - 3, ssb.length(), 0);
        return ssb;

    }

    /**
     * Parses plain US-format text, so "1,234.5" gives "1234.50"; only a ParseException is turned
     * into null.
     */
    public static String toString(String from) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        String stringNum;
        try {
            Number tmp = format.parse(from);
            stringNum = tmp.toString();
        } catch (ParseException e) {
            return null;
        }

        return String.format(Locale.US, "%.2f", Double.parseDouble(stringNum));
    }
}
