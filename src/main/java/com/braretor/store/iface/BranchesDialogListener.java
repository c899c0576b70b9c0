/*
 * Callback that hands one Branch object to its implementer.
 */
package com.braretor.store.iface;

import com.braretor.store.fbmodel.Branch;

public interface BranchesDialogListener {
    void onBranchItemClickListener(Branch branch);
}
