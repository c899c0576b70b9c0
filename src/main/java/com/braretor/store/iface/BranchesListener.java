/*
 * Callback that hands a whole list of Branch objects to its implementer.
 */
package com.braretor.store.iface;

import com.braretor.store.fbmodel.Branch;

import java.util.List;

public interface BranchesListener {
    void onBranchesListener(List<Branch> list);
}
