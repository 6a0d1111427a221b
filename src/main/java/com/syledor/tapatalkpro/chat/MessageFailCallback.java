package com.syledor.tapatalkpro.chat;

import chat.sdk.core.error.DeferredFailure;
import com.ralberia.chatsdk.dao.BMessage;

import org.jdeferred.FailCallback;

/**
 * Failure handler for a deferred operation on one message: when it fails, it asks the
 * ChatMessageAdapter to mark that BMessage, with its ChatMessage state, as failed.
 */
class MessageFailCallback implements FailCallback {

    final ChatMessageAdapter sender;

    final BMessage message;

    final ChatMessage state;

    @Override
    public void onFail(Object obj) {
        DeferredFailure result;
        // The failure value must be a DeferredFailure. The cast runs before markMessageFailed, so
        // any other type throws and the message is not marked.
        result = (DeferredFailure) obj;
        sender.markMessageFailed(message, state);
    }

    MessageFailCallback(ChatMessageAdapter sender, BMessage message, ChatMessage state) {
        this.sender = sender;
        this.message = message;
        this.state = state;
    }
}
