/*
 * Stand-in for the Firebase Realtime Database's DatabaseReference: see FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, FirebaseDatabase.join(mPath, FirebaseDatabase.split(path)));
    }

    /** The last key of the path; null at the root. */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        mDatabase.write(Collections.singletonMap(mPath, value));
        return new Task<>(true);
    }

    /** Writes each value at its key, which may be a path below this reference. */
    public Task<Void> updateChildren(Map<String, Object> children) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            values.put(FirebaseDatabase.join(mPath, FirebaseDatabase.split(entry.getKey())), entry.getValue());
        }
        mDatabase.write(values);
        return new Task<>(true);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
