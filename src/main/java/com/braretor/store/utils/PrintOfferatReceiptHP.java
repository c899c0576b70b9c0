/*
 * Holds the Context given at construction for use by its run method.
 */
package com.braretor.store.utils;

import android.content.Context;

public class PrintOfferatReceiptHP {

  private Context mContext;

  public PrintOfferatReceiptHP(Context context) {
    mContext = context;
  }

  public void run() {
  }


}
