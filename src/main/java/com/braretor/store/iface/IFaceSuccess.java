/*
 * Argument-free callback that signals success to its implementer.
 */
package com.braretor.store.iface;

public interface IFaceSuccess {
    void onSuccess();
}
