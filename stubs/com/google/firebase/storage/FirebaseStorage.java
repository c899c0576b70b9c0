// Stand-in for Firebase Storage: files kept under a local folder (system property "firebase.storage.dir").
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Folder that holds the stored objects; read on every use so a run can point it elsewhere. */
    static File rootDir() {
        return new File(System.getProperty("firebase.storage.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "firebase-storage"));
    }
}
