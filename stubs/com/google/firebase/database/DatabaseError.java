// Stand-in for the Firebase SDK class com.google.firebase.database.DatabaseError (not served by any
// registry). The in-memory database never cancels a listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}
