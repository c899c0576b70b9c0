/*
 * Single-method callback that receives one String argument.
 */
package com.braretor.store.iface;

public interface CallListener {
    void onCallListener(String call);
}
