/*
 * Callback that receives one Color object through its single method.
 */
package com.braretor.store.iface;

import com.braretor.store.fbmodel.Color;

public interface ColorPickerInterface {
    void onColorPickedListener(Color color);
}
