/*
 * Completion callback for a message write started by sendToServer. On success it resolves the
 * deferred with the wrapped BMessage. On failure it marks the stored copy as delivered 2 and
 * rejects with the converted error.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import org.jdeferred.Deferred;

class SendCompletionListener implements DatabaseReference.CompletionListener {
    final FirebaseMessageEntity message ;
    final Deferred deferred;

    SendCompletionListener(FirebaseMessageEntity m, Deferred deferred) {
        this.message = m;
        this.deferred = deferred;
    }

    @Override
    public void onComplete(DatabaseError error, DatabaseReference reference) {
        if (error == null) {

            deferred.resolve(message.entity);
        } else {
            new StringBuilder().append("sendMessage push failed called").append(error.getMessage()).toString();
            BMessage storedMessage = null;
            try {
                // The stored row is re-read by entity id. If no row exists, the null access throws
                // and is caught, and the deferred is still rejected below.
                storedMessage = DaoCore.fetchEntity(BMessage.class, message.entity.getEntityID());

                storedMessage.setDelivered(2);
                DaoCore.updateEntity(storedMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            deferred.reject(this.message.toAuthError(error));
        }

    }
}
