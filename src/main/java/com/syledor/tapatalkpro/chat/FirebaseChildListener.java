package com.syledor.tapatalkpro.chat;

import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;

/**
 * Every callback is a no-op, so subclasses override only what they need.
 */
public class FirebaseChildListener implements a_2 {
    private String childPath;

    public FirebaseChildListener(String classId) {
        // Built from the runtime class name, so each subclass and id pair gives a distinct path.
        // For example, id "42" gives "<class name>-child-42".
        this.childPath = this.getClass().getName() + "-child-" + classId;
    }

    String getChildPath() {
        return childPath;
    }

    @Override
    public void a(b_2 dataSnapshot, String s) {

    }

    @Override
    public void a(c_2 databaseError) {

    }

    @Override
    public void b(b_2 dataSnapshot) {

    }

    @Override
    public void c(b_2 dataSnapshot, String s) {

    }
}
