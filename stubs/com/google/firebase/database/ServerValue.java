// Stand-in for com.google.firebase.database.ServerValue of the Firebase Realtime Database.
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Placeholder values the database fills in when it applies a write. */
public class ServerValue {

    /** Replaced by the write time in epoch milliseconds. */
    public static final Map<String, String> TIMESTAMP;

    static {
        Map<String, String> map = new HashMap<>();
        map.put(".sv", "timestamp");
        TIMESTAMP = Collections.unmodifiableMap(map);
    }
}
