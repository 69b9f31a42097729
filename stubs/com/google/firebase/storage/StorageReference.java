// Stand-in for the Firebase SDK class com.google.firebase.storage.StorageReference (not served by
// any registry): a path under the storage folder; the object is the file at that path.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File root;
    private final String path; // "" for the root, otherwise "a/b/c"

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder sb = new StringBuilder(path);
        for (String part : childPath.split("/")) {
            if (!part.isEmpty()) {
                sb.append(sb.length() > 0 ? "/" : "").append(part);
            }
        }
        return new StorageReference(root, sb.toString());
    }

    /** Copies the file behind a file: Uri (or a plain path) here; the task reports the outcome. */
    public UploadTask putFile(Uri uri) {
        File source = new File(uri.getPath() == null ? "" : uri.getPath());
        File target = new File(root, path);
        try {
            if (!source.isFile() || !source.canRead()) {
                throw new FileNotFoundException("Cannot read " + uri);
            }
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            long size = target.length();
            return new UploadTask(new UploadTask.TaskSnapshot(size, size), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    /** A file: Uri of the stored object, or a failed task when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = new File(root, path);
        if (file.isFile()) {
            return Tasks.forResult(Uri.fromFile(file));
        }
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }

    @Override
    public String toString() {
        return "gs://quizit-storage/" + path;
    }
}
