/*
 * Callback for fetchCancellationReasons: onSuccess receives a non-empty sorted list, while empty
 * results and query errors go to onFailure.
 */
package com.braretor.store.cancellation_reasons;

import com.braretor.store.cancellation_reasons.model.CancellationReasonModel;

import java.util.List;

public interface FetchCancellationListener {
    void onSuccess(List<CancellationReasonModel> cancellation_reasons) ;
 void   onFailure(Exception e) ;
}
