/*
 * Sends an order print request to the vendor printer code that matches the device's reported
 * manufacturer. Each method shows the loading indicator first. It then either dismisses the
 * indicator itself or passes control to a vendor helper, which dismisses it later.
 */
package com.braretor.store.posprinter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.braretor.store.debug.DEBUG;
import com.braretor.store.global.Mtd;
import com.braretor.store.posprinter.imin.IminPrinterHP;
import com.braretor.store.posprinter.sunmi.SunmiPrinterHP;

public class PosPrinterHP {

    public static void printCreateOfferatOrder(String orderId, Context context) {
        Mtd.showLoading(context);

        String MANUFACTURER = Build.MANUFACTURER;
        // An empty order id, a null context or an empty manufacturer stops here, and the only
        // effect is dismissing the indicator shown just above.
        if (TextUtils.isEmpty(orderId) || context == null || TextUtils.isEmpty(MANUFACTURER)) {
            Mtd.dismissLoading();
        } else {
            // The match is exact and case-sensitive against PosPrinter names. For example, "SUNMI"
            // reaches the second branch, while "Sunmi" falls through to the else branch and only
            // dismisses loading.
            if(MANUFACTURER.equals(PosPrinter.imin.name)){
                IminPrinterHP.printCreateOfferatOrder(orderId, context);
            }else if(MANUFACTURER.equals(PosPrinter.sunmi.name)){
                SunmiPrinterHP.getInstance().printCreateOfferatOrder(orderId, context);
            }else{
                Mtd.dismissLoading();
            }
        }
    }

    public static void printCancelOfferatOrder(String orderId, Context context) {
        // These debug logs mark how far the cancel flow got before branching.
        DEBUG.log("printCancelOfferatOrder a");
        Mtd.showLoading(context);

        String MANUFACTURER = Build.MANUFACTURER;
        if (TextUtils.isEmpty(orderId) || context == null || TextUtils.isEmpty(MANUFACTURER)) {
            Mtd.dismissLoading();
        } else {
            DEBUG.log("printCancelOfferatOrder b");
            if(MANUFACTURER.equals(PosPrinter.imin.name)){
                DEBUG.log("printCancelOfferatOrder c");
                IminPrinterHP.printCancelOfferatOrder(orderId, context);
            }else if(MANUFACTURER.equals(PosPrinter.sunmi.name)){
                SunmiPrinterHP.getInstance().printCancelOfferatOrder(orderId, context);
            }else{
                Mtd.dismissLoading();
            }
        }
    }
}
