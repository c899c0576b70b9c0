/*
 * Callback that receives one Category object when invoked.
 */
package com.braretor.store.iface;

import com.braretor.store.fbmodel.Category;

public interface CategoryListener {
    void onCategoryAddedListener(Category category);
}
