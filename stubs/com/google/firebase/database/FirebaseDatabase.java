// Stand-in for com.google.firebase.database.FirebaseDatabase of the Firebase Realtime Database.
package com.google.firebase.database;

import java.net.URI;

/** Entry point: hands out references into the in-memory database by server url. */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The reference for a full url such as https://host/path/to/node. */
    public DatabaseReference getReferenceFromUrl(String url) {
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Invalid Firebase Database url: " + url);
        }
        if (uri.getHost() == null) {
            throw new DatabaseException("Invalid Firebase Database url: " + url);
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        return DatabaseReference.ofPath(uri.getHost() + "/" + path);
    }

    public void goOnline() {
        DatabaseReference.goOnline();
    }

    public void goOffline() {
        DatabaseReference.goOffline();
    }
}
