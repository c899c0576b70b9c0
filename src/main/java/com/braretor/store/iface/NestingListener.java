package com.braretor.store.iface;

import com.braretor.store.localmodel.Nesting;

/**
 * Callback that receives one Nesting group-and-item pair through onListener.
 */
public interface NestingListener {
    void onListener(Nesting selection);
}
