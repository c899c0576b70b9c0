/*
 * Callback that receives a list of strings through onAction.
 */
package com.braretor.store.iface;

import java.util.List;

public interface IFaceListString {
    void onAction(List<String> list);
}
