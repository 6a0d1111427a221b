/*
 * Bridges image-send events to the message adapter for one chat row: a sent message is marked
 * delivered and a failure is marked failed.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.BMessage;

import chat.sdk.core.error.DeferredFailure;

class ChatSendCallback implements ImageMessageSender.ImageSendListener {
    final ChatMessageAdapter adapter;
    final ChatMessage chatMessage;
    ChatSendCallback(ChatMessageAdapter owner, ChatMessage chatMessage) {
        this.adapter = owner;
        this.chatMessage = chatMessage;
    }

    @Override
    public void onProgress(BMessage message, int progress) {}

    @Override
    public void onMessage(BMessage message) {
        adapter.markMessageDelivered(message, chatMessage);
    }

    @Override
    public void onFailed(BMessage message, DeferredFailure error) {
        adapter.markMessageFailed(message, chatMessage);
    }
}
