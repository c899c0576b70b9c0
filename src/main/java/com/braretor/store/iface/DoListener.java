/*
 * Argument-free callback whose implementers run their action when it is invoked.
 */
package com.braretor.store.iface;

public interface DoListener {
    void onListener();
}
