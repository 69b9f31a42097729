// Stand-in for the Firebase SDK class com.google.firebase.database.FirebaseDatabase (the Firebase
// Realtime Database is not served by any registry). One in-memory tree per process plays the server.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // The tree and the registered listeners, both guarded by this object (the single lock).
    // Inner nodes are TreeMaps (children in key order); leaves are String, Long, Double or Boolean.
    final Map<String, Object> root = new TreeMap<>();
    final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
