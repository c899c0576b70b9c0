// Stand-in for Firebase Storage: listener for upload progress.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
