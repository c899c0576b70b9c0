// Stand-in for the iMin printer SDK: each printed item (text with its settings, QR data, a note for bitmaps, line feeds) is appended to the file named by System property "printer.out" (default java.io.tmpdir/printer-out.txt) and kept in PRINTED.
package com.imin.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import localserver.PrinterOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterHelper {
    /** Everything printed so far, one entry per item, in order. */
    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    private static final PrinterHelper INSTANCE = new PrinterHelper();

    private Context context;
    private boolean antiWhite;
    private int textSize = 24;
    private int textStyle;

    private PrinterHelper() {
    }

    public static PrinterHelper getInstance() {
        return INSTANCE;
    }

    public void initPrinterService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The printer is ready once the service is bound; the callback hears onRunResult on the main thread. */
    public void initPrinter(String packageName, final INeoPrinterCallback callback) {
        final boolean ready = context != null;
        post(callback, ready);
    }

    public void setTextBitmapAntiWhite(boolean antiWhite) {
        this.antiWhite = antiWhite;
    }

    public void setTextBitmapSize(int size) {
        textSize = size;
    }

    public void setTextBitmapStyle(int style) {
        textStyle = style;
    }

    /** Prints text left aligned. */
    public void printTextBitmap(String text, INeoPrinterCallback callback) {
        printTextBitmapWithAli(text, 0, callback);
    }

    /** Prints text with its own alignment: 0 left, 1 centre, 2 right. */
    public void printTextBitmapWithAli(String text, int alignment, INeoPrinterCallback callback) {
        print("[text size=" + textSize + " style=" + textStyle + " align=" + alignment
                + (antiWhite ? " inverted" : "") + "] " + text);
        post(callback, true);
    }

    public void printQRCodeWithFull(String data, int moduleSize, int errorLevel, int alignment, INeoPrinterCallback callback) {
        print("[qr size=" + moduleSize + " level=" + errorLevel + " align=" + alignment + "] " + data);
        post(callback, true);
    }

    public void printBitmapWithAlign(Bitmap bitmap, int alignment, INeoPrinterCallback callback) {
        print("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " align=" + alignment + "]");
        post(callback, true);
    }

    public void printAndLineFeed() {
        print("[feed]");
    }

    private static void print(String entry) {
        PRINTED.add(entry);
        PrinterOut.append(entry);
    }

    private static void post(final INeoPrinterCallback callback, final boolean result) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onRunResult(result);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
