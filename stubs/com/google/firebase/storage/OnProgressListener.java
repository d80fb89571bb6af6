// Stand-in for Firebase Storage's OnProgressListener (called on the main thread).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
