// Stand-in for the Firebase SDK class com.google.firebase.database.DatabaseReference (not served by
// any registry): a path in the in-memory tree held by FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path; // "" for the root, otherwise "a/b/c"

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(db, join(path, childPath));
    }

    /** Stores the value (null removes it) and tells every listener on, above or below this path. */
    public Task<Void> setValue(Object value) {
        Object node = DataSnapshot.toNode(value);
        synchronized (db) {
            write(node);
            for (Map.Entry<String, ValueEventListener> entry : db.listeners) {
                String other = entry.getKey();
                // Every listener on, above or below the path gets a fresh snapshot even when its
                // data did not change, whereas the SDK raises a value event only on change.
                if (other.isEmpty() || path.isEmpty() || other.equals(path)
                        || other.startsWith(path + "/") || path.startsWith(other + "/")) {
                    post(entry.getValue(), snapshot(other));
                }
            }
        }
        // The task is already complete, unlike the SDK's, which completes once the server confirms
        // the write.
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (db) {
            db.listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
            post(listener, snapshot(path));
        }
        return listener;
    }

    /** Stops calling a listener that addValueEventListener registered on this path. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (db) {
            db.listeners.removeIf(entry -> entry.getKey().equals(path) && entry.getValue() == listener);
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        synchronized (db) {
            post(listener, snapshot(path));
        }
    }

    static String join(String base, String childPath) {
        StringBuilder sb = new StringBuilder(base);
        for (String part : childPath.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    private static void post(final ValueEventListener listener, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    // Called with the lock held: a fresh copy of the node at p.
    private DataSnapshot snapshot(String p) {
        Object node = db.root;
        String key = null;
        for (String part : p.isEmpty() ? new String[0] : p.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            key = part;
        }
        if (node instanceof Map && ((Map<?, ?>) node).isEmpty()) {
            node = null;
        }
        return new DataSnapshot(key, DataSnapshot.copy(node));
    }

    // Called with the lock held. Creates missing parents; removing prunes parents left empty.
    @SuppressWarnings("unchecked")
    private void write(Object node) {
        // A leaf written at the root is dropped, leaving the tree empty, while the SDK stores it.
        if (path.isEmpty()) {
            db.root.clear();
            if (node instanceof Map) {
                db.root.putAll((Map<String, Object>) node);
            }
            return;
        }
        String[] parts = path.split("/");
        List<Map<String, Object>> chain = new ArrayList<>();
        Map<String, Object> map = db.root;
        chain.add(map);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = map.get(parts[i]);
            if (!(next instanceof Map)) {
                if (node == null) {
                    return; // nothing stored there
                }
                next = new TreeMap<String, Object>();
                map.put(parts[i], next);
            }
            map = (Map<String, Object>) next;
            chain.add(map);
        }
        String last = parts[parts.length - 1];
        if (node != null) {
            map.put(last, node);
            return;
        }
        map.remove(last);
        for (int i = chain.size() - 1; i > 0 && chain.get(i).isEmpty(); i--) {
            chain.get(i - 1).remove(parts[i - 1]);
        }
    }
}
