// A stand-in for Firebase's FirebaseInstanceId (the library is not served here): the app's
// messaging token, a random id made on first use and dropped by deleteInstanceId.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token, made when there is none. */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** Drops the token; the next getToken makes a new one. */
    public synchronized void deleteInstanceId() {
        token = null;
    }
}
