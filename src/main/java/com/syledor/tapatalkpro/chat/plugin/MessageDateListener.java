package com.syledor.tapatalkpro.chat.plugin;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.v;

import java.util.Date;

/**
 * Replaces a message's local date with the server-side "time" value.
 */
class MessageDateListener implements v {

    /** The message whose date is updated from the server value. */
    final BMessage message;

    MessageDateListener(BFirebaseNetworkAdapter adapter, BMessage message) {
        this.message = message;
    }

    @Override
    public void a(com.google.firebase.database.b_2 dataSnapshot) {
        try {
            // "time" can arrive as a Long or a Double. A ClassCastException switches to the Double
            // path.
            Long dateInMilis = (Long) dataSnapshot.a("time").f();
            
            // A missing "time" leaves the date unchanged.
            if (dateInMilis == null)
                return;
            
            message.setDate(new Date(dateInMilis));
            DaoCore.c(message);
        }
        catch (ClassCastException e) {
            Double dateInMilis = (Double) dataSnapshot.a("time").f();
            
            if (dateInMilis==null)
                return;
            
            // Fractional milliseconds are truncated, so 1500.9 becomes 1500.
            message.setDate(new Date(dateInMilis.longValue()));
            DaoCore.c(message);
        }
    }
    
    @Override
    public void a(com.google.firebase.database.c_2 databaseError) {

    }
}
