/*
 * When the deferred promise resolves, casts its result to BMessage and passes it, together with
 * the stored ChatMessage, to the adapter's markMessageDelivered; a result that is not a BMessage
 * fails the cast.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.BMessage;

import org.jdeferred.DoneCallback;

class MessageDoneCallback implements DoneCallback {
    final ChatMessageAdapter parent;
    final ChatMessage listener;

    @Override
    public void onDone(Object result) {
        BMessage message = (BMessage) result;
        parent.markMessageDelivered(message, listener);
    }

    MessageDoneCallback(ChatMessageAdapter p, ChatMessage l) {
        parent = p;
        listener = l;
    }
}
