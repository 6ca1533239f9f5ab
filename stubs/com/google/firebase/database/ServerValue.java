/*
 * Stand-in for the Firebase Realtime Database's ServerValue: see FirebaseDatabase, which writes
 * TIMESTAMP as the write's time in milliseconds.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
