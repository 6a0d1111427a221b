/*
 * Turns the forum's answer to a mark-unread call into one boolean for an Rx subscriber: onResponse
 * emits it once, then completes the stream.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;

import rx.Subscriber;

/**
 * Emits whether the forum marked the conversation unread (a successful call whose "result" is
 * true), then completes.
 */
class MarkConversationUnreadCallback extends AbstractEngineCallback {
    final Subscriber subscriber;

    MarkConversationUnreadCallback(Object owner, Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(EngineResponse response) {
        boolean success = false;
        // A failed call or a response that is not a map gives false, and so does a map without
        // "result".
        if (response.isSuccess() && response.getResponse() instanceof HashMap) {
            success = new MapConfigReader((HashMap) response.getResponse()).getBoolean("result", false);
        }
        subscriber.onNext(success);
        subscriber.onCompleted();
    }
}
