// A stand-in for Firebase Cloud Messaging's RemoteMessage (the library is not served here): one
// push's sender and its data pairs.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    /** The sender id ("from"). */
    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data pairs of the push, every value as text. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!"from".equals(key)) {
                Object value = bundle.get(key);
                data.put(key, value == null ? null : String.valueOf(value));
            }
        }
        return data;
    }
}
