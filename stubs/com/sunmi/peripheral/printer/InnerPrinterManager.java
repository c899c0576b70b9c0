// Stand-in for the Sunmi printer library's InnerPrinterManager: binds without a binder, handing a file-writing SunmiPrinterService to the callback on the main thread.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    private InnerPrinterManager() {
    }

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public void bindService(Context context, final InnerPrinterCallback callback) {
        final SunmiPrinterService service = new SunmiPrinterService();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onConnected(service);
            }
        });
    }
}
