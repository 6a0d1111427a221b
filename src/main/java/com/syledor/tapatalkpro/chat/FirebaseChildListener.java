/*
 * Firebase child-event listener whose callbacks all do nothing, so a subclass must override the
 * events it reacts to. It also carries a path string built from the runtime class name, "-child-"
 * and the given id.
 */
package com.syledor.tapatalkpro.chat;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class FirebaseChildListener implements ChildEventListener {
    private String childPath;

    /**
     * getClass() returns the runtime type, so each subclass gets its own prefix. Example: id abc
     * on this class gives com.syledor.tapatalkpro.chat.FirebaseChildListener-child-abc.
     */
    public FirebaseChildListener(String classId) {
        this.childPath = this.getClass().getName() + "-child-" + classId;
    }

    String getChildPath() {
        return childPath;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

    }
}
