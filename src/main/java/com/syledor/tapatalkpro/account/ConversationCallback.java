/*
 * Turns a get_conversation engine response into a single Rx emission. A failed response becomes
 * onError with a TkRxException. A successful one is converted by AppHelpers.createConversation,
 * emitted, and followed by completion.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

import androidx.core.app.AppHelpers;

class ConversationCallback extends AbstractEngineCallback<HashMap> {
    final Subscriber subscriber;

    ConversationCallback(Observable.OnSubscribe onSubscribe, Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(EngineResponse<HashMap> response) {
        if (!response.isSuccess()) {
            // Returning here keeps onNext and onCompleted from following the error, so the stream
            // ends with exactly one terminal event.
            subscriber.onError(new TkRxException(response));
            return;
        }

        Conversation conversation = AppHelpers.createConversation(response.getResponse());

        subscriber.onNext(conversation);
        subscriber.onCompleted();
    }
}
