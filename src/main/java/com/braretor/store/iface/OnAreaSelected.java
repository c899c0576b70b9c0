package com.braretor.store.iface;

/**
 * Callback that receives the selected area as a plain string.
 */
public interface OnAreaSelected {
    void onSelected(String area);
}
