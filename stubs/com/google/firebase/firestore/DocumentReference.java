// Stand-in for Firestore DocumentReference: a document path; writes apply at once to the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (FirebaseFirestore.LOCK) {
            return Tasks.forResult(new DocumentSnapshot(getId(), FirebaseFirestore.DOCS.get(path)));
        }
    }

    public Task<Void> set(Object data) {
        return new WriteBatch().set(this, data).commit();
    }

    /** Keys may be dotted field paths; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return new WriteBatch().update(this, data).commit();
    }

    public Task<Void> delete() {
        return new WriteBatch().delete(this).commit();
    }
}
