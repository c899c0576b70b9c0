// Stand-in for the Sunmi printer library's ICallback: told on the main thread when a print command has run.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

public interface ICallback {
    void onRunResult(boolean isSuccess) throws RemoteException;
}
