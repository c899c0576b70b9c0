/*
 * Callbacks through which the cancel sheet reports loading, completion and failure.
 */
package com.braretor.store.cancellation_reasons.listener;

public interface CancelOrderItemListener {
    public void onLoading();
    public void onDone();
    public void onFailure(String error);
}
