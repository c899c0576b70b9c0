/*
 * Three-outcome callback: a double on success, an empty result, or error text.
 */
package com.braretor.store.iface;

public interface IFaceDouble {
    void onSuccess(double val);

    void onEmpty();

    void onFailure(String errorMsg);
}
