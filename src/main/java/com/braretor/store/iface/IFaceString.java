/*
 * Callback with a string result path and a separate argument-free error path.
 */
package com.braretor.store.iface;

public interface IFaceString {
    void onAction(String s);

    void onError();
}
