/*
 * Single-value listener that copies a message's server "time" field into the local message date
 * and saves it. The value is read as a Long first. If the snapshot holds a Double, the
 * ClassCastException branch uses that instead and truncates the fraction, so 1.5E12 becomes
 * 1500000000000. A missing time leaves the message unchanged, and cancellation is ignored.
 */
package com.syledor.tapatalkpro.chat.plugin;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;

class MessageDateListener implements ValueEventListener {

    /** The message whose date is updated from the server value. */
    final BMessage message;

    MessageDateListener(BFirebaseNetworkAdapter adapter, BMessage message) {
        this.message = message;
    }

    @Override
    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
        try {
            Long dateInMilis = (Long) dataSnapshot.child("time").getValue();
            
            if (dateInMilis == null)
                return;
            
            message.setDate(new Date(dateInMilis));
            DaoCore.updateEntity(message);
        }
        catch (ClassCastException e) {
            Double dateInMilis = (Double) dataSnapshot.child("time").getValue();
            
            if (dateInMilis==null)
                return;
            
            message.setDate(new Date(dateInMilis.longValue()));
            DaoCore.updateEntity(message);
        }
    }
    
    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

    }
}
