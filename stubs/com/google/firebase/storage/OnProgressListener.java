// Stand-in for the Firebase SDK interface com.google.firebase.storage.OnProgressListener (not served
// by any registry).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
