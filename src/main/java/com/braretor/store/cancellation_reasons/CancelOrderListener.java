/*
 * Single-method callback that passes a cancellation reason string to its implementer.
 */
package com.braretor.store.cancellation_reasons;

public interface CancelOrderListener {
     void onCancel(String reason);
}
