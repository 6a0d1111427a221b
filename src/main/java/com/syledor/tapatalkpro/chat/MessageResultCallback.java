/*
 * Marks one chat row delivered or failed from a message send result. A failure uses the message
 * held since construction, and a success uses the message returned by the send.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.BMessage;

import chat.sdk.core.error.DeferredFailure;

class MessageResultCallback implements ChatManager.MessageCallback {
    final ChatMessageAdapter adapter;
    final ChatMessage chatMessage;
    final BMessage message;

    MessageResultCallback(ChatMessageAdapter owner, ChatMessage chatMessage, BMessage message) {
        this.adapter = owner;
        this.chatMessage = chatMessage;
        this.message = message;
    }

    @Override
    public void onError(DeferredFailure error) {
        adapter.markMessageFailed(message, chatMessage);
    }

    @Override
    public void onMessage(BMessage message) {
        adapter.markMessageDelivered(message, chatMessage);
    }
}
