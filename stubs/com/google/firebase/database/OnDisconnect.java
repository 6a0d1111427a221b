// Stand-in for com.google.firebase.database.OnDisconnect of the Firebase Realtime Database.
package com.google.firebase.database;

/** Writes queued for one location, applied when the client goes offline. */
public class OnDisconnect {

    private final String path;

    OnDisconnect(String path) {
        this.path = path;
    }

    public void setValue(Object value) {
        Repo.get().onDisconnect(path, value);
    }

    public void removeValue() {
        Repo.get().onDisconnect(path, null);
    }
}
