// Stand-in for the Firebase SDK class com.google.firebase.storage.UploadTask (not served by any
// registry). The copy is already done when the task is made; listeners run on the main looper,
// progress first, then success or failure. Listeners added after that still run.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's UploadTask, this is not a Task, so completion, continuation, pause and cancel
 * calls do not exist; only the three listener kinds do.
 */
public class UploadTask {
    private final TaskSnapshot snapshot; // null when the upload failed
    private final Exception error;
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean delivered;

    UploadTask(TaskSnapshot snapshot, Exception error) {
        this.snapshot = snapshot;
        this.error = error;
        post(this::deliver);
    }

    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        synchronized (this) {
            if (!delivered) {
                progressListeners.add(listener);
                return this;
            }
        }
        if (snapshot != null) {
            post(() -> listener.onProgress(snapshot));
        }
        return this;
    }

    public UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        synchronized (this) {
            if (!delivered) {
                successListeners.add(listener);
                return this;
            }
        }
        if (snapshot != null) {
            post(() -> listener.onSuccess(snapshot));
        }
        return this;
    }

    public UploadTask addOnFailureListener(final OnFailureListener listener) {
        synchronized (this) {
            if (!delivered) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (snapshot == null) {
            post(() -> listener.onFailure(error));
        }
        return this;
    }

    private void deliver() {
        synchronized (this) {
            delivered = true; // the lists no longer change
        }
        if (snapshot == null) {
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(error);
            }
            return;
        }
        // Each progress listener runs once, with the finished byte count, rather than repeatedly
        // as bytes go out in the SDK.
        for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
            listener.onProgress(snapshot);
        }
        for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
            listener.onSuccess(snapshot);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
