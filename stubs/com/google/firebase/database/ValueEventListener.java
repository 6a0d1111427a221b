// Stand-in for com.google.firebase.database.ValueEventListener of the Firebase Realtime Database.
package com.google.firebase.database;

/** Told the whole data of a location or query, first when attached and then on every change. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
