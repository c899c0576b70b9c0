/*
 * Prints order receipts on iMin devices through the vendor PrinterHelper. Each print method first
 * initializes the printer with initPrinter and then loads a readable view of the order. It then
 * sends a fixed sequence of bitmap, text and QR commands, and finally dismisses the loading
 * indicator shown by the caller. A null from either step ends the flow at once with only that
 * dismissal. Every text line goes through a local printText that resets the helper's inversion,
 * size and style before printing.
 */
package com.braretor.store.posprinter.imin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;

import com.imin.printer.INeoPrinterCallback;
import com.imin.printer.PrinterHelper;
import com.braretor.store.R;
import com.braretor.store.fbmodel.AppliedOffer;
import com.braretor.store.fbmodel.CartOption;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.ReadableOfferatOrder;
import com.braretor.store.utils.Utils;

import java.text.DecimalFormat;

public class IminPrinterHP {

    /**
     * Called with the ready helper, or with null when initialization did not report success.
     */
    public interface InitPrinterListener { void onListened(PrinterHelper printerHelper); }

    /**
     * Text sizes passed to setTextBitmapSize, from smallest (m) to largest (xxxl); the item
     * quantity uses a literal 20 instead.
     */
    private static int size_m = 23,size_l = 25, size_xl = 30, size_xxl = 34, size_xxxl = 40;
    private static int style_normal = 0, style_bold = 1;
    /**
     * A row of 32 dashes fills one receipt line and separates items.
     */
    private static int full_line_chars_size = 32, half_line_chars_size = full_line_chars_size/2;
    /**
     * Labeled lines are built as dash + label + separator + value. For example, "-" + time label +
     * "// " + "12:30" prints one line with the label and its value.
     */
    private static String dash = "-", separator = "// ";

    public static void printCreateOfferatOrder(String orderId, Context context) {
        initPrinter(context, new InitPrinterListener() {
            @Override
            public void onListened(PrinterHelper printerHelper) {
                // Null means initialization failed or the printer service answered through a
                // non-success callback.
                if(printerHelper == null){
                    Mtd.dismissLoading();
                    return;
                }
                // read delivers its result through the listener, and ro is null when the order
                // could not be turned into a readable form.
                new ReadableOfferatOrder(orderId, context).read(new ReadableOfferatOrder.ReadableOfferatOrderListener() {
                    @Override
                    public void onListened(ReadableOfferatOrder ro) {
                        if(ro == null){
                            Mtd.dismissLoading();
                            return;
                        }

                        // These two flags decide, further down, whether the tax lines and the
                        // before-discount line are printed and which label the order sum gets.
                        boolean invoiceTaxable = Utils.invoiceTaxable(ro);
                        boolean appliedOffer = Utils.isAppliedOffer(ro);

                        Bitmap receiptLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.offerat_order_receipt_logo_for_sunmi_40px);

                        printerHelper.printBitmapWithAlign(receiptLogo, 1, null);
                        printText(context.getString(R.string.offerat), size_xxxl, style_bold,1, false, false);
                        // The last argument turns on inversion, so the order number prints as a
                        // highlighted band.
                        printText(context.getString(R.string.order) + " #" + ro.numOrderId, size_xxl, style_bold,1, false, true);
                        printText(dash + context.getString(R.string.the_time) + separator + ro.orderTime, size_l, style_bold, 0, false, false);
                        printText(dash + context.getString(R.string.customer_address) + separator + ro.customerAddress, size_l, style_bold, 0, false, false);
                        printText(dash + context.getString(R.string.customer_phone) + separator + ro.customerPhone, size_l, style_bold, 0, false, false);
                        printText(dash + context.getString(R.string.customer_name) + separator + ro.customerName, size_l, style_bold, 0, false, false);
                        printText(dash + context.getString(R.string.the_restaurant)+ separator + ro.restaurantName.ar, size_l, style_bold, 0, false, false);

                        printText(context.getString(R.string.the_foods), size_xl, style_bold,1, false, true);
                        for (int i = 0; i < ro.listReadablePicks.size(); i++) {
                            // The dashed line goes between items only: with three items, it is
                            // printed before the second and the third.
                            if(i > 0){ printText(dash.repeat(full_line_chars_size), size_l, style_normal, 1, false, false); }
                            ReadableOfferatOrder.ReadablePick rp = ro.listReadablePicks.get(i);

                            if (!TextUtils.isEmpty(rp.name)) {
                                // Quantity and name go out as two separate lines: " X2" for a
                                // quantity of 2 at alignment 2 and size 20, then the name indented
                                // by four spaces at alignment 0.
                                printText(" X" + rp.quantity, 20, style_normal, 2, false, false);
                                printText("    " + rp.name, size_l, style_normal, 0, false, false);
                            }
                            // The description is skipped when it is null, empty or whitespace
                            // only.
                            if (!TextUtils.isEmpty(rp.desc) && !rp.desc.isBlank()) {
                                printText(context.getString(R.string.desc) + " - " + rp.desc, size_l, style_normal, 0, false, false);
                            }
                            // The selections heading prints once, before the first option, so an
                            // item with no options prints no heading; options must not be null.
                            for (int j = 0; j < rp.options.size(); j++) {
                                CartOption option = rp.options.get(j);
                                if(j == 0){ printText(context.getString(R.string.selections), size_l, style_bold,0, false, false);}
                                // The null test comes first so isBlank is never called on null. A
                                // price of null, "0", "0.0" or blank prints the name alone; "1.5"
                                // prints the name followed by "(1.5 " plus the currency string and
                                // ")".
                                if (option.getPrice() == null || TextUtils.equals(option.getPrice(), "0") || TextUtils.equals(option.getPrice(), "0.0") || option.getPrice().isBlank()) {
                                    printText(option.getName(), size_m, style_normal, 0, false, false);
                                } else {
                                    printText(option.getName() + " (" + option.getPrice() + " " + context.getString(R.string.jod) + ")", size_m, style_normal, 0, false, false);
                                }
                            }
                            if (!TextUtils.isEmpty(rp.notes)) {
                                printText(context.getString(R.string.note) + " - " + rp.notes, size_m, style_normal, 0, false, false);
                            }
                            // Price and weight lines appear only when the readable item has a
                            // non-empty value for them.
                            if (!TextUtils.isEmpty(rp.price)) {
                                printText(dash + context.getString(R.string.price) + " " + rp.price + " " + context.getString(R.string.jod), size_l, style_normal, 0, false, false);
                            }

                            if (!TextUtils.isEmpty(rp.weight)) {
                                printText(dash + context.getString(R.string.weight) + separator + rp.weight, size_l, style_normal, 0, false, false);
                            }
                        }

                        printText(context.getString(R.string.the_payment), size_xl, style_bold, 1, false, true);
                        // Tax percent and tax amount print only for taxable invoices.
                        if(invoiceTaxable){
                            printText(" " + context.getString(R.string.bill_tax_percentage) + " " + ro.taxPercent + "%", size_l, style_bold, 0, false, false);
                            printText(" " + context.getString(R.string.bill_tax_amount) + " " + ro.taxAmount + " " + context.getString(R.string.jod), size_l, style_bold, 0, false, false);
                        }
                        if(appliedOffer){
                            printText(" " + context.getString(R.string.order_sum_brfore_discount) + separator + ro.orderSumBeforeDiscount + " " + context.getString(R.string.jod), size_l, style_bold, 0, false, false);
                        }
                        // With an offer applied, the sum before discount is printed above and
                        // orderSum is labeled as the discounted sum; without one, it gets the
                        // plain order sum label.
                        printText(" " + context.getString((appliedOffer ? R.string.order_sum_with_discount : R.string.bill_order_sum)) + separator + ro.orderSum + " " + context.getString(R.string.jod), size_l, style_bold, 0, false, false);
                        printText(" " + context.getString(R.string.delivery_price) + separator + ro.deliveryPrice + " " + context.getString(R.string.jod), size_l, style_bold, 0, false, false);
                        printText(" " + context.getString(R.string.the_sum) + separator + ro.total + " " + context.getString(R.string.jod), size_l, style_bold, 0, false, false);

                        DecimalFormat df = new DecimalFormat("###.###");
                        // Each applied offer's name is printed in the context's locale after a
                        // bullet; a null or empty list prints nothing.
                        if(ro.mTask.getAppliedOffers() != null && ro.mTask.getAppliedOffers().size() > 0) {
                            for (AppliedOffer offer : ro.mTask.getAppliedOffers()) {
                                printText("⚫️" + offer.getName().localized(context), size_l, style_bold, 0, false, false);
                            }
                        }
                        // The grand total repeats ro.total and the restaurant dues repeat
                        // ro.orderSum, both inverted so they stand out from the lines above.
                        printText(" " + context.getString(R.string.the_total) + separator + ro.total + " " + context.getString(R.string.jod), size_l, style_bold, 0, false, true);
                        printText(" " + context.getString(R.string.restaurant_dues) + separator + ro.orderSum + " " + context.getString(R.string.jod), size_l, style_bold, 0, false, true);
                        // The line feed clears the last text line before the QR code begins.
                        printerHelper.printAndLineFeed();
                        printerHelper.printQRCodeWithFull(ro.qrData, 7, 0, 1,null);

                        // The QR caption is centered, inverted and preceded by a newline to leave
                        // a gap under the code.
                        printText(ro.qrMessage, size_l, style_bold, 1, true, false);

                        // Three feeds leave blank paper after the receipt.
                        printerHelper.printAndLineFeed();
                        printerHelper.printAndLineFeed();
                        printerHelper.printAndLineFeed();

                        // Loading ends once every command has been handed to the helper; the null
                        // callbacks mean no print result is awaited.
                        Mtd.dismissLoading();
                    }

                    // Sets inversion, size and style before every line because the helper keeps
                    // these as shared state; skipping one would carry over the previous line's
                    // setting. The alignment goes with each line's text. nl prepends a newline to
                    // add a gap above.
                    private void printText(String printData, int size, int style, int align, boolean nl, boolean inv){
                        printerHelper.setTextBitmapAntiWhite(inv);
                        printerHelper.setTextBitmapSize(size);
                        printerHelper.setTextBitmapStyle(style);
                        String formattedStr = (nl ? "\n" + printData : printData);
                        printerHelper.printTextBitmapWithAli(formattedStr, align, null);
                    }

                    private void printNewLine(){
                        // Emits a bare newline through the text-bitmap path without changing size,
                        // style or inversion.
                        printerHelper.printTextBitmap("\n", null);
                    }
                });
            }
        });
    }

    /**
     * Prints a short cancellation slip with the logo, the brand, a cancel heading, the inverted
     * order number, and the order and cancel times. It uses the same init, read and null-check
     * sequence as the create flow.
     */
    public static void printCancelOfferatOrder(String orderId, Context context) {
        initPrinter(context, new InitPrinterListener() {
            @Override
            public void onListened(PrinterHelper printerHelper) {
                if(printerHelper == null){
                    Mtd.dismissLoading();
                    return;
                }
                new ReadableOfferatOrder(orderId, context).read(new ReadableOfferatOrder.ReadableOfferatOrderListener() {
                    @Override
                    public void onListened(ReadableOfferatOrder ro) {
                        if(ro == null){
                            Mtd.dismissLoading();
                            return;
                        }

                        Bitmap receiptLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.offerat_order_receipt_logo_for_sunmi_40px);

                        printerHelper.printBitmapWithAlign(receiptLogo, 1, null);
                        printText(context.getString(R.string.offerat), size_xxxl, style_bold,1, false, false);
                        printText(context.getString(R.string.a_cancel_order), size_xxxl, style_bold,1, true, false);
                        printerHelper.printAndLineFeed();

                        // nl adds a gap above, and inversion highlights the number at the largest
                        // size.
                        printText("#" + ro.numOrderId, size_xxxl, style_bold,1, true, true);
                        // An empty string is still sent with inversion on, at the largest size and
                        // centered, directly below the number.
                        printText("", size_xxxl, style_bold,1, false, true);

                        // Both time lines start with a newline, which puts a blank gap between
                        // them.
                        printText(dash + context.getString(R.string.order_time) + separator + ro.orderTime, size_l, style_bold, 0, true, false);
                        printText(dash + context.getString(R.string.cancel_time) + separator + ro.cancelTime, size_l, style_bold, 0, true, false);

                        // Four feeds here, one more than on the order receipt, leave blank paper
                        // after the slip.
                        printerHelper.printAndLineFeed();
                        printerHelper.printAndLineFeed();
                        printerHelper.printAndLineFeed();
                        printerHelper.printAndLineFeed();

                        Mtd.dismissLoading();
                    }

                    // The same per-line reset as in the create flow. It is repeated here because
                    // each anonymous class captures its own printerHelper.
                    private void printText(String printData, int size, int style, int align, boolean nl, boolean inv){
                        printerHelper.setTextBitmapAntiWhite(inv);
                        printerHelper.setTextBitmapSize(size);
                        printerHelper.setTextBitmapStyle(style);
                        String formattedStr = (nl ? "\n" + printData : printData);
                        printerHelper.printTextBitmapWithAli(formattedStr, align, null);
                    }
                });
            }
        });
    }

    /**
     * Gets the shared PrinterHelper instance and initializes it with the app's package name. Only
     * onRunResult(true) passes the helper on; onRunResult(false) and the other three callbacks all
     * pass null, so callers must treat null as failure.
     */
    public static void initPrinter(Context context, InitPrinterListener listener) {
        final PrinterHelper printerHelper = PrinterHelper.getInstance();
        printerHelper.initPrinter(context.getPackageName(), new INeoPrinterCallback() {
            @Override
            public void onRunResult(boolean b) throws RemoteException {
                listener.onListened(b ? printerHelper : null);
            }
            @Override
            public void onReturnString(String s) throws RemoteException { listener.onListened(null); }
            @Override
            public void onRaiseException(int i, String s) throws RemoteException { listener.onListened(null); }
            @Override
            public void onPrintResult(int i, String s) throws RemoteException { listener.onListened(null); }
        });
    }
}
