package com.braretor.store.cancellation_reasons;

import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.cancellation_reasons.model.CancellationReasonModel;
import com.braretor.store.global.Mtd;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class CancellationReasons {
    private static final String COLLECTION_NAME = "CancellationReason";
    private static final String TITLE_AR_KEY = "title-ar";
    private static final String TITLE_EN_KEY = "title-en";
    private static final String SORT_NUMBER_KEY = "sort_number";
    private static final int DEFAULT_SORT_NUMBER = 1;

    /**
     * Fetches a list of cancellation reasons from Firestore.
     *
     * @param listener the listener to handle the fetched data or errors
     */
    public void fetchCancellationReasons(FetchCancellationListener listener) {
        Mtd.fs()
                .collection(COLLECTION_NAME)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    List<CancellationReasonModel> reasons = extractCancellationReasons(queryDocumentSnapshots);
                    Collections.sort(reasons);
                    if (reasons.isEmpty()) {
                        listener.onFailure(new Exception("No data found"));
                    } else {
                        listener.onSuccess(reasons);
                    }
                })
                .addOnFailureListener(listener::onFailure);
    }

    /**
     * Extracts a list of CancellationReasonModel from a QuerySnapshot.
     *
     * @param querySnapshot the QuerySnapshot containing the documents
     * @return a list of CancellationReasonModel
     */
    private List<CancellationReasonModel> extractCancellationReasons(QuerySnapshot querySnapshot) {
        if (querySnapshot == null || querySnapshot.isEmpty()) {
            return Collections.emptyList();
        }

        return querySnapshot.getDocuments().stream()
                .map(doc -> (QueryDocumentSnapshot) doc)
                .map(this::mapToCancellationReason)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Maps a QueryDocumentSnapshot to a CancellationReasonModel.
     *
     * @param doc the document snapshot
     * @return a CancellationReasonModel, or null if mapping fails
     */
    private CancellationReasonModel mapToCancellationReason(QueryDocumentSnapshot doc) {
        try {
            Map<String, Object> documentData = doc.getData();
            String docId = doc.getId();
            String titleAr = String.valueOf(documentData.getOrDefault(TITLE_AR_KEY, ""));
            String titleEn = String.valueOf(documentData.getOrDefault(TITLE_EN_KEY, ""));
            int sortNumber = parseSortNumber(documentData.getOrDefault(SORT_NUMBER_KEY, DEFAULT_SORT_NUMBER));
            return new CancellationReasonModel(docId, titleAr, titleEn, sortNumber);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the sort number from an object, returning a default value if parsing fails.
     *
     * @param sortNumberObj the object representing the sort number
     * @return the parsed sort number or the default value
     */
    private int parseSortNumber(Object sortNumberObj) {
        try {
            return sortNumberObj instanceof Number
                    ? ((Number) sortNumberObj).intValue()
                    : Integer.parseInt(String.valueOf(sortNumberObj));
        } catch (NumberFormatException e) {
            return DEFAULT_SORT_NUMBER;
        }
    }
}
