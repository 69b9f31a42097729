// Stand-in for the Firebase SDK class com.google.firebase.storage.FirebaseStorage (Firebase Storage
// is not served by any registry). Objects are files under <java.io.tmpdir>/quizit-storage.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private final File root = new File(System.getProperty("java.io.tmpdir"), "quizit-storage");

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
