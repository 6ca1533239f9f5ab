/*
 * Stand-in for the Firebase Realtime Database, a server that can't be had here: one in-memory
 * tree per process, shared by every part of the app. Writes apply at once and may come from any
 * thread; value listeners hear, on the main thread, the value at their path when attached and
 * again each time a write changes it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    private Map<String, Object> mRoot = new TreeMap<>();
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** A value listener, or a single-value one, on a path with an optional order. */
    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        Object lastValue;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(query, listener, single);
        registration.lastValue = valueAt(query.mPath);
        if (!single) {
            mRegistrations.add(registration);
        }
        dispatch(registration, registration.lastValue);
    }

    synchronized void removeListener(ValueEventListener listener) {
        for (int i = mRegistrations.size() - 1; i >= 0; i--) {
            if (mRegistrations.get(i).listener == listener) {
                mRegistrations.remove(i).active = false;
            }
        }
    }

    /** Applies each path's value (null deletes) as one write, then tells the listeners it changed. */
    synchronized void write(Map<List<String>, Object> values) {
        long now = System.currentTimeMillis();
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            mRoot = (Map<String, Object>) put(mRoot, entry.getKey(), 0, normalize(entry.getValue(), now));
            if (mRoot == null) {
                mRoot = new TreeMap<>();
            }
        }
        for (Registration registration : mRegistrations) {
            Object value = valueAt(registration.query.mPath);
            if (value == null ? registration.lastValue != null : !value.equals(registration.lastValue)) {
                registration.lastValue = value;
                dispatch(registration, value);
            }
        }
    }

    private void dispatch(final Registration registration, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(registration.query.ref(), value, registration.query.mOrderByChild);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    registration.active = !registration.single;
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private Object valueAt(List<String> path) {
        Object node = mRoot.isEmpty() ? null : mRoot;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Returns the node with value put at path[index..]; empty nodes are dropped, as a database does. */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Stores maps as sorted maps, whole numbers as Long and other numbers as Double, and turns
     * ServerValue.TIMESTAMP into the write's time.
     */
    private static Object normalize(Object value, long now) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (ServerValue.TIMESTAMP.equals(map)) {
                return now;
            }
            Map<String, Object> node = new TreeMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = normalize(entry.getValue(), now);
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 9.0E18) {
                return ((Number) value).longValue();
            }
            return number;
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        throw new IllegalArgumentException("Unsupported value: " + value.getClass());
    }

    /** Splits "a/b" into its keys. */
    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** A sorted node as a HashMap, as the SDK gives it. */
    static Object toPlain(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    static List<String> join(List<String> path, List<String> more) {
        List<String> joined = new ArrayList<>(path);
        joined.addAll(more);
        return Collections.unmodifiableList(joined);
    }

}
