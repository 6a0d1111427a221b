/*
 * Base for Firebase listeners that implements both the value and the child callbacks as no-ops.
 * One object can therefore be passed to either addValueEventListener or addChildEventListener, and
 * subclasses override only the callbacks they need. It carries an integer id and an enabled flag
 * that starts true.
 */
package com.syledor.tapatalkpro.chat.plugin;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class ListenerToken implements ValueEventListener , ChildEventListener{

    private int id = -1;

    private boolean enabled = true;

    public ListenerToken(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onCancelled(DatabaseError firebaseError) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * One-way: the class has no method that sets enabled back to true.
     */
    public void disable() {
        enabled = false;
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

    }

    @Override
    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {

    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {

    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

    }
}
