/*
 * Stand-in for the Firebase Realtime Database's Query: see FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    final String mOrderByChild;

    Query(FirebaseDatabase database, List<String> path, String orderByChild) {
        mDatabase = database;
        mPath = path;
        mOrderByChild = orderByChild;
    }

    DatabaseReference ref() {
        return new DatabaseReference(mDatabase, mPath);
    }

    /** Orders the children by the value of their child key. */
    public Query orderByChild(String key) {
        return new Query(mDatabase, mPath, key);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.addListener(this, listener, true);
    }

    /**
     * In this stub the listener is dropped from every path and query it was added on, whereas
     * Firebase removes it only from this query's location.
     */
    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(listener);
    }
}
