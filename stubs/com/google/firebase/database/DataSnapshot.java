/*
 * Stand-in for the Firebase Realtime Database's DataSnapshot: see FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final DatabaseReference mRef;
    private final Object mValue;
    private final String mOrderByChild;

    DataSnapshot(DatabaseReference ref, Object value, String orderByChild) {
        mRef = ref;
        mValue = value;
        mOrderByChild = orderByChild;
    }

    /** A HashMap for a node; Long, Double, Boolean or String for a leaf; null when absent. */
    public Object getValue() {
        return FirebaseDatabase.toPlain(mValue);
    }

    /** The node read into the public fields of the class. */
    public <T> T getValue(Class<T> valueType) {
        // Gson fills fields directly, private ones included, and ignores setters; the real mapper
        // uses public fields and setters and needs a no-argument constructor.
        return mValue == null ? null : GSON.fromJson(GSON.toJsonTree(getValue()), valueType);
    }

    public String getKey() {
        return mRef.getKey();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    /** The children in key order, or by the query's child value (absent first, then false, true, numbers, strings, nodes). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) mValue).entrySet()) {
                children.add(new DataSnapshot(mRef.child(entry.getKey()), entry.getValue(), null));
            }
        }
        if (mOrderByChild != null) {
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    Object first = a.childValue(mOrderByChild);
                    Object second = b.childValue(mOrderByChild);
                    int rank = Integer.compare(rank(first), rank(second));
                    if (rank != 0) {
                        return rank;
                    }
                    if (first instanceof Number) {
                        rank = Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
                    } else if (first instanceof Comparable && !(first instanceof Map)) {
                        rank = ((Comparable<Object>) first).compareTo(second);
                    }
                    // Ties fall back to plain string order of keys, so "10" sorts before "9",
                    // unlike the real database, which puts integer keys first in numeric order.
                    return rank != 0 ? rank : a.getKey().compareTo(b.getKey());
                }
            });
        }
        return children;
    }

    private Object childValue(String key) {
        return mValue instanceof Map ? ((Map<String, Object>) mValue).get(key) : null;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (Boolean.FALSE.equals(value)) return 1;
        if (Boolean.TRUE.equals(value)) return 2;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
