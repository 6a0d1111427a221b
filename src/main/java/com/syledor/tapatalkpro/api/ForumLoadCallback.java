/*
 * Adapts ForumConfigLoader results to an RxJava Subscriber: a success emits the ForumStatus and
 * completes the stream, and a failure ends it with a TkRxException carrying the status code.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;

import rx.Subscriber;

class ForumLoadCallback implements ForumConfigLoader.ResultListener {
    final Subscriber subscriber;

    ForumLoadCallback(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onError(int status, String err) {
        TkRxException ex = new TkRxException(err, 0, new Exception());
        ex.setErrorCode(status);
        subscriber.onError(ex);
    }

    @Override
    public void onSuccess(ForumStatus result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }
}
