// Stand-in for Firestore CollectionReference: a collection path; also a query over all its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path, Collections.<Object[]>emptyList(), Collections.<Object[]>emptyList(), -1);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collectionPath + "/" + documentPath);
    }

    /** A reference to a new document with an automatic 20-character id. */
    public DocumentReference document() {
        return document(FirebaseFirestore.autoId());
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        ref.set(data);
        return Tasks.forResult(ref);
    }
}
