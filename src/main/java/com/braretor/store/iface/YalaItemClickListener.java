/*
 * Argument-free callback invoked when an item is clicked.
 */
package com.braretor.store.iface;

public interface YalaItemClickListener {
    void onItemClick();
}
