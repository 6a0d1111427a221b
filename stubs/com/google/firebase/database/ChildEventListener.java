// Stand-in for com.google.firebase.database.ChildEventListener of the Firebase Realtime Database.
package com.google.firebase.database;

/** Told about each child of a location or query as it is added, changed, moved or removed. */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
