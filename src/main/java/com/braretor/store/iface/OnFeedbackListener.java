package com.braretor.store.iface;

/**
 * Callback that gives a boolean response on success, or error text.
 */
public interface OnFeedbackListener {
    void onSuccess(boolean response);

    void onFailure(String errorMsg);
}
