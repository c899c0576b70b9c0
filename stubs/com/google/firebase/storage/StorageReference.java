// Stand-in for Firebase Storage: a path to a file under the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? p : path + "/" + p);
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask(file(), bytes);
        task.start();
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        // This stub gives a local file: Uri, where Firebase Storage gives an https download URL.
        if (f.isFile()) return Tasks.forResult(Uri.fromFile(f));
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }

    private File file() {
        return new File(FirebaseStorage.rootDir(), path);
    }
}
