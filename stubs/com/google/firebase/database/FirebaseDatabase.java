// Stand-in for Firebase Realtime Database (not served by Maven Central): FirebaseDatabase is the
// entry point. All references share one process-wide tree held in memory; nothing leaves the JVM.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // Guards every read and write of the tree.
    static final Object LOCK = new Object();

    // The whole database: null when empty, a leaf (String, Boolean, Long, Double), or a
    // map from child key to child node, sorted with Query.KEY_ORDER.
    static Object tree;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Query.splitPath(""));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Query.splitPath(path));
    }
}
