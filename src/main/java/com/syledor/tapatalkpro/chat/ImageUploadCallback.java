/*
 * Forwards the result of sending an uploaded image message to the sender's current listener. It
 * passes the task's own message, not the one handed back, and does nothing when no listener is
 * set.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.BMessage;

import chat.sdk.core.error.DeferredFailure;

class ImageUploadCallback implements ChatManager.MessageCallback {
    final ImageMessageSender.ImageUploadTask task;

    ImageUploadCallback(ImageMessageSender.ImageUploadTask task) {
        this.task = task;
    }

    @Override
    public void onError(DeferredFailure error) {
        if (task.owner.listener != null) {
            task.owner.listener.onFailed(task.message, error);
        }
    }

    @Override
    public void onMessage(BMessage message) {
        if (task.owner.listener != null) {
            task.owner.listener.onMessage(task.message);
        }
    }
}
