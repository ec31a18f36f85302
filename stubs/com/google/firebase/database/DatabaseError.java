// Stand-in for Firebase Realtime Database (not served by Maven Central): the error handed to
// ValueEventListener.onCancelled. The in-memory store never fails, so nothing creates one here.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
