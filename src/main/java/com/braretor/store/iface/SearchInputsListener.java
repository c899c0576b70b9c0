/*
 * Callback that receives search inputs packed into an Android Bundle.
 */
package com.braretor.store.iface;

import android.os.Bundle;

public interface SearchInputsListener {
    void onSearchListener(Bundle bundle);
}
