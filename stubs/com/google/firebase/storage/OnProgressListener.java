// Stand-in for Firebase Storage's OnProgressListener (not served here): part of the local bucket replacement.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
