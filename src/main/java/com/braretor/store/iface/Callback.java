/*
 * Four-outcome callback: success with a map, a message, failure text, or empty.
 */
package com.braretor.store.iface;

import java.util.Map;

public interface Callback {
    void onSuccess(Map<String, Object> map);

    void onMessage(String sms);

    void onFailure(String message);

    void onEmpty();
}
