// Stand-in for the Sunmi printer service: each print command (text with its size and alignment, QR data, a note for bitmaps, line feeds, the cut) is appended as one line to the file named by System property "printer.out" (default java.io.tmpdir/printer-out.txt); a receipt starts with a "[sunmi]" header line and ends with "[cut]".
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import localserver.PrinterOut;

public class SunmiPrinterService {
    private int alignment;
    private float fontSize = 24f;
    private boolean jobStarted;

    SunmiPrinterService() {
    }

    public void setAlignment(int alignment, ICallback callback) throws RemoteException {
        this.alignment = alignment;
        done(callback);
    }

    public void setFontSize(float fontSize, ICallback callback) throws RemoteException {
        this.fontSize = fontSize;
        done(callback);
    }

    public void printText(String text, ICallback callback) throws RemoteException {
        String t = text == null ? "" : text;
        while (t.endsWith("\n")) t = t.substring(0, t.length() - 1);
        print("[text size=" + Math.round(fontSize) + " align=" + alignment + "] " + t);
        done(callback);
    }

    public void printQRCode(String data, int moduleSize, int errorLevel, ICallback callback) throws RemoteException {
        print("[qr size=" + moduleSize + " level=" + errorLevel + " align=" + alignment + "] " + data);
        done(callback);
    }

    public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
        print("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " align=" + alignment + "]");
        done(callback);
    }

    public void lineWrap(int lines, ICallback callback) throws RemoteException {
        print("[feed " + lines + "]");
        done(callback);
    }

    public void cutPaper(ICallback callback) throws RemoteException {
        print("[cut]");
        jobStarted = false;
        done(callback);
    }

    private synchronized void print(String entry) {
        if (jobStarted) {
            PrinterOut.append(entry);
        } else {
            PrinterOut.append("[sunmi]", entry);
            jobStarted = true;
        }
    }

    private static void done(final ICallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onRunResult(true);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
