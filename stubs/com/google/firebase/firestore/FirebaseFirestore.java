// Stand-in for Cloud Firestore: one process-wide in-memory store of documents keyed by path.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    static final Object LOCK = new Object();
    /** Document path ("col/doc/sub/doc2") to its fields; stored maps are replaced on write, never changed. */
    static final TreeMap<String, Map<String, Object>> DOCS = new TreeMap<>();

    private FirebaseFirestore() {
    }

    static {
        localserver.Seed.firestore();
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** Puts the documents back to the sample data (none without it). */
    public static void resetForTests() {
        synchronized (LOCK) {
            DOCS.clear();
        }
        localserver.Seed.firestore();
    }

    static String autoId() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 20; i++) b.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return b.toString();
    }
}
