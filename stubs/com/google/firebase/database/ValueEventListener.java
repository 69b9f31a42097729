// Stand-in for the Firebase SDK interface com.google.firebase.database.ValueEventListener (not
// served by any registry). Callbacks arrive on the main looper.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
