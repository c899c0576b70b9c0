/*
 * Callback that receives edited work-area data as one string.
 */
package com.braretor.store.iface;

public interface WorkAreaEditListener {
    void onChangedListener(String editData);
}
