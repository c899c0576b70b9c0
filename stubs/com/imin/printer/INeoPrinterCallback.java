// Stand-in for the iMin SDK printer callback: the results PrinterHelper reports back.
package com.imin.printer;

import android.os.RemoteException;

public abstract class INeoPrinterCallback {
    public INeoPrinterCallback() {
    }

    public abstract void onRunResult(boolean isSuccess) throws RemoteException;

    public abstract void onReturnString(String result) throws RemoteException;

    public abstract void onRaiseException(int code, String msg) throws RemoteException;

    public abstract void onPrintResult(int code, String msg) throws RemoteException;
}
