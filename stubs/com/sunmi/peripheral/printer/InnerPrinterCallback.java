// Stand-in for the Sunmi printer library's InnerPrinterCallback: receives the printer service once it is bound.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);
}
