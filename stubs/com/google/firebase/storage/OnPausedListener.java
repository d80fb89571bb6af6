// Stand-in for Firebase Storage's OnPausedListener; the local store never pauses a transfer.
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
