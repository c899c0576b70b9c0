/*
 * Callback that receives a whole list of WorkArea objects at once.
 */
package com.braretor.store.iface;

import com.braretor.store.fbmodel.WorkArea;

import java.util.List;

public interface AreasListener {
    void onAreasListener(List<WorkArea> area);
}
