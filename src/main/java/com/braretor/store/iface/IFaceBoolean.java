package com.braretor.store.iface;

/**
 * Callback that receives a single boolean value through onAction.
 */
public interface IFaceBoolean {
    void onAction(boolean b);
}
