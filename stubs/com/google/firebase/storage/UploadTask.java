// Stand-in for Firebase Storage: writes the bytes to the local file in chunks on the main thread, reporting progress.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private static final int CHUNK = 64 * 1024;

    private final File target;
    private final byte[] bytes;

    UploadTask(File target, byte[] bytes) {
        this.target = target;
        this.bytes = bytes;
    }

    void start() {
        // This stub does the whole write on the main thread, where Firebase Storage uploads off
        // it.
        new Handler(Looper.getMainLooper()).post(this::run);
    }

    private void run() {
        long total = bytes.length;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs())
                throw new IOException("Cannot create folder " + parent);
            try (OutputStream out = new FileOutputStream(target)) {
                int done = 0;
                do {
                    int n = Math.min(CHUNK, bytes.length - done);
                    out.write(bytes, done, n);
                    done += n;
                    reportProgress(new TaskSnapshot(done, total));
                } while (done < bytes.length);
            }
            source.setResult(new TaskSnapshot(total, total));
        } catch (IOException e) {
            source.setException(e);
        }
    }

    public static class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
