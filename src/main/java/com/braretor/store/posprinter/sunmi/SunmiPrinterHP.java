/*
 * Keeps one bound printer service and turns an order id into printed lines. Each public print
 * method passes its layout as a Receipt lambda to print, which checks that the service is
 * connected and reads the order. It then runs the lambda and calls finish to feed and cut the
 * paper. The service is only set when the binding callback fires, so a print request made before
 * then just dismisses the loading dialog. Every text line goes through line, which sets size and
 * alignment again each time.
 */
package com.braretor.store.posprinter.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.braretor.store.R;
import com.braretor.store.fbmodel.AppliedOffer;
import com.braretor.store.fbmodel.CartOption;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.ReadableOfferatOrder;
import com.braretor.store.utils.Utils;

/**
 * Prints order receipts on the built-in printer of Sunmi devices. The printer service is bound
 * once at app start; each receipt is read through ReadableOfferatOrder and sent line by line.
 * The caller shows the loading dialog; every path here dismisses it, a printed receipt only once
 * the paper has been cut.
 */
public class SunmiPrinterHP {

    /**
     * Created lazily by getInstance and then kept for the life of the process, together with the
     * bound service it holds.
     */
    private static SunmiPrinterHP sInstance;

    /**
     * Font sizes in printer points and the alignments the service understands.
     */
    private static final float SIZE_M = 22f, SIZE_L = 24f, SIZE_XL = 28f, SIZE_XXL = 32f, SIZE_XXXL = 38f;
    private static final int ALIGN_LEFT = 0, ALIGN_CENTER = 1, ALIGN_RIGHT = 2;
    /**
     * Length of the dash row printed between two items on the new-order receipt.
     */
    private static final int FULL_LINE_CHARS = 32;
    /**
     * A detail line reads as DASH + label + SEPARATOR + value, for example "-" + the time label +
     * "// " + the order time.
     */
    private static final String DASH = "-", SEPARATOR = "// ";

    /**
     * Stays null until onConnected runs; print reads it into a local once, so a single receipt
     * never switches service midway.
     */
    private SunmiPrinterService mService;

    private SunmiPrinterHP() {
    }

    /**
     * Synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized SunmiPrinterHP getInstance() {
        if (sInstance == null) sInstance = new SunmiPrinterHP();
        return sInstance;
    }

    /**
     * Binds the printer service; it becomes usable when the connection is reported.
     */
    public void initSunmiPrinterService(Context context) {
        // Binds with the application context, so the binding is not tied to the activity that
        // asked for it.
        InnerPrinterManager.getInstance().bindService(context.getApplicationContext(), new InnerPrinterCallback() {
            @Override
            protected void onConnected(SunmiPrinterService service) {
                mService = service;
            }
        });
    }

    /**
     * New-order receipt: header, customer and restaurant details, the items with their options,
     * the payment lines and a QR code.
     */
    public void printCreateOfferatOrder(String offeratOrderId, Context context) {
        // This lambda runs only after the service is known and the order has been read as
        // non-null.
        print(offeratOrderId, context, (service, ro) -> {
            boolean invoiceTaxable = Utils.invoiceTaxable(ro);
            boolean appliedOffer = Utils.isAppliedOffer(ro);
            // Currency suffix with a leading space, so a price of 2.5 prints as "2.5" followed by
            // a space and the currency text.
            String jod = " " + context.getString(R.string.jod);

            printLogo(service, context);
            line(service, context.getString(R.string.offerat), SIZE_XXXL, ALIGN_CENTER);
            line(service, context.getString(R.string.order) + " #" + ro.numOrderId, SIZE_XXL, ALIGN_CENTER);
            line(service, DASH + context.getString(R.string.the_time) + SEPARATOR + ro.orderTime, SIZE_L, ALIGN_LEFT);
            line(service, DASH + context.getString(R.string.customer_address) + SEPARATOR + ro.customerAddress, SIZE_L, ALIGN_LEFT);
            line(service, DASH + context.getString(R.string.customer_phone) + SEPARATOR + ro.customerPhone, SIZE_L, ALIGN_LEFT);
            line(service, DASH + context.getString(R.string.customer_name) + SEPARATOR + ro.customerName, SIZE_L, ALIGN_LEFT);
            if (ro.restaurantName != null) {
                // Uses the restaurant name's ar field whatever the device language is; a null
                // restaurantName skips the whole line.
                line(service, DASH + context.getString(R.string.the_restaurant) + SEPARATOR + ro.restaurantName.ar, SIZE_L, ALIGN_LEFT);
            }

            line(service, context.getString(R.string.the_foods), SIZE_XL, ALIGN_CENTER);
            for (int i = 0; i < ro.listReadablePicks.size(); i++) {
                // The separator goes before every item except the first, so three items get two
                // dash rows.
                if (i > 0) line(service, DASH.repeat(FULL_LINE_CHARS), SIZE_L, ALIGN_CENTER);
                ReadableOfferatOrder.ReadablePick rp = ro.listReadablePicks.get(i);

                if (!TextUtils.isEmpty(rp.name)) {
                    // The right-aligned quantity prints on its own line above the indented name,
                    // and both are skipped when the name is empty.
                    line(service, " X" + rp.quantity, SIZE_M, ALIGN_RIGHT);
                    line(service, "    " + rp.name, SIZE_L, ALIGN_LEFT);
                }
                // TextUtils.isEmpty catches null and ""; the trim check also drops a description
                // made only of spaces.
                if (!TextUtils.isEmpty(rp.desc) && !rp.desc.trim().isEmpty()) {
                    line(service, context.getString(R.string.desc) + " - " + rp.desc, SIZE_L, ALIGN_LEFT);
                }
                for (int j = 0; j < rp.options.size(); j++) {
                    CartOption option = rp.options.get(j);
                    // The selections heading prints once, just before the first option, so items
                    // with no options get no heading.
                    if (j == 0) line(service, context.getString(R.string.selections), SIZE_L, ALIGN_LEFT);
                    String price = option.getPrice();
                    // Free options (no price, "0" or "0.0") print their name alone.
                    if (price == null || price.trim().isEmpty() || price.equals("0") || price.equals("0.0")) {
                        line(service, option.getName(), SIZE_M, ALIGN_LEFT);
                    } else {
                        line(service, option.getName() + " (" + price + jod + ")", SIZE_M, ALIGN_LEFT);
                    }
                }
                if (!TextUtils.isEmpty(rp.notes)) {
                    line(service, context.getString(R.string.note) + " - " + rp.notes, SIZE_M, ALIGN_LEFT);
                }
                if (!TextUtils.isEmpty(rp.price)) {
                    line(service, DASH + context.getString(R.string.price) + " " + rp.price + jod, SIZE_L, ALIGN_LEFT);
                }
                if (!TextUtils.isEmpty(rp.weight)) {
                    line(service, DASH + context.getString(R.string.weight) + SEPARATOR + rp.weight, SIZE_L, ALIGN_LEFT);
                }
            }

            line(service, context.getString(R.string.the_payment), SIZE_XL, ALIGN_CENTER);
            if (invoiceTaxable) {
                line(service, " " + context.getString(R.string.bill_tax_percentage) + " " + ro.taxPercent + "%", SIZE_L, ALIGN_LEFT);
                line(service, " " + context.getString(R.string.bill_tax_amount) + " " + ro.taxAmount + jod, SIZE_L, ALIGN_LEFT);
            }
            if (appliedOffer) {
                line(service, " " + context.getString(R.string.order_sum_brfore_discount) + SEPARATOR + ro.orderSumBeforeDiscount + jod, SIZE_L, ALIGN_LEFT);
            }
            // Only the label depends on appliedOffer; the amount printed is orderSum either way.
            line(service, " " + context.getString(appliedOffer ? R.string.order_sum_with_discount : R.string.bill_order_sum) + SEPARATOR + ro.orderSum + jod, SIZE_L, ALIGN_LEFT);
            line(service, " " + context.getString(R.string.delivery_price) + SEPARATOR + ro.deliveryPrice + jod, SIZE_L, ALIGN_LEFT);
            line(service, " " + context.getString(R.string.the_sum) + SEPARATOR + ro.total + jod, SIZE_L, ALIGN_LEFT);
            // Offer names print in the device language; null offers and offers without a name are
            // skipped.
            if (ro.mTask != null && ro.mTask.getAppliedOffers() != null) {
                for (AppliedOffer offer : ro.mTask.getAppliedOffers()) {
                    if (offer != null && offer.getName() != null) {
                        line(service, "* " + offer.getName().localized(context), SIZE_L, ALIGN_LEFT);
                    }
                }
            }
            line(service, " " + context.getString(R.string.the_total) + SEPARATOR + ro.total + jod, SIZE_L, ALIGN_LEFT);
            line(service, " " + context.getString(R.string.restaurant_dues) + SEPARATOR + ro.orderSum + jod, SIZE_L, ALIGN_LEFT);
            service.lineWrap(1, null);

            // printQRCode does not go through line, so the centre alignment is set here and is not
            // left over from the previous text line.
            service.setAlignment(ALIGN_CENTER, null);
            service.printQRCode(ro.qrData, 7, 0, null);
            line(service, ro.qrMessage, SIZE_L, ALIGN_CENTER);
        });
    }

    /**
     * Cancellation slip: header, the order number, and the order and cancel times.
     */
    public void printCancelOfferatOrder(String offeratOrderId, Context context) {
        print(offeratOrderId, context, (service, ro) -> {
            printLogo(service, context);
            line(service, context.getString(R.string.offerat), SIZE_XXXL, ALIGN_CENTER);
            line(service, context.getString(R.string.a_cancel_order), SIZE_XXXL, ALIGN_CENTER);
            service.lineWrap(1, null);
            line(service, "#" + ro.numOrderId, SIZE_XXXL, ALIGN_CENTER);
            service.lineWrap(1, null);
            line(service, DASH + context.getString(R.string.order_time) + SEPARATOR + ro.orderTime, SIZE_L, ALIGN_LEFT);
            line(service, DASH + context.getString(R.string.cancel_time) + SEPARATOR + ro.cancelTime, SIZE_L, ALIGN_LEFT);
        });
    }

    /**
     * Holds the lines that differ between receipts, so reading the order, error handling and the
     * cut are shared; a RemoteException thrown from any line reaches print.
     */
    private interface Receipt {
        void lines(SunmiPrinterService service, ReadableOfferatOrder ro) throws RemoteException;
    }

    // Reads the order and prints its receipt, then feeds and cuts; with no printer or no order,
    // or when the service fails, only the loading dialog goes.
    private void print(String offeratOrderId, Context context, Receipt receipt) {
        // Copied once so that a binding change during the asynchronous read cannot mix two
        // services.
        final SunmiPrinterService service = mService;
        if (service == null) {
            Mtd.dismissLoading();
            return;
        }
        // The callback gets null when the order cannot be read into a readable form; nothing is
        // printed then.
        new ReadableOfferatOrder(offeratOrderId, context).read(ro -> {
            if (ro == null) {
                Mtd.dismissLoading();
                return;
            }
            try {
                receipt.lines(service, ro);
                // The cut runs only after every line was sent without error; if a call fails
                // partway, the part already printed stays uncut and only the dialog is dismissed.
                finish(service);
            } catch (RemoteException e) {
                Mtd.dismissLoading();
            }
        });
    }

    private static void printLogo(SunmiPrinterService service, Context context) throws RemoteException {
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.offerat_order_receipt_logo_for_sunmi_40px);
        // If the logo cannot be decoded it is skipped and the receipt still prints without it.
        if (logo == null) return;
        service.setAlignment(ALIGN_CENTER, null);
        service.printBitmap(logo, null);
        service.lineWrap(1, null);
    }

    // Size and alignment are set before every line because the printer keeps them until changed.
    private static void line(SunmiPrinterService service, String text, float size, int align) throws RemoteException {
        service.setAlignment(align, null);
        service.setFontSize(size, null);
        service.printText(text + "\n", null);
    }

    // Feeds the paper past the tear bar and cuts; the loading dialog goes once the cut has run.
    private static void finish(SunmiPrinterService service) throws RemoteException {
        service.lineWrap(3, null);
        // The callback ignores isSuccess, so the loading dialog is dismissed whether or not the
        // cut worked.
        service.cutPaper(isSuccess -> Mtd.dismissLoading());
    }
}
