package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

/**
 * Hands the get_conversations or get_box reply to the message task.
 */
class MessageEngineCallback extends AbstractEngineCallback {
    final MessageTask task;

    MessageEngineCallback(MessageTask messageTask) {
        this.task = messageTask;
    }

    @Override
    public void onResponse(EngineResponse response) {
        task.onMessageResponse(response);
    }
}
