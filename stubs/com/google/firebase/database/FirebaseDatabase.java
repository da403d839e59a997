/*
 * Stand-in for Firebase Realtime Database, which no registry here serves: a small working
 * in-process database. One tree of nodes is shared by every getInstance().
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    private final DatabaseReference mRoot = new DatabaseReference(null);

    /**
     * Firebase throws without an initialized FirebaseApp; this stub does not.
     */
    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    public DatabaseReference getReference() {
        return mRoot;
    }

    public DatabaseReference getReference(String path) {
        return mRoot.child(path);
    }
}
