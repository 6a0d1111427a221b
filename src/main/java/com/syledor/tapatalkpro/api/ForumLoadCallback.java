package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;

import rx.Subscriber;

/**
 * Forwards loader results to an Rx subscriber. The status code goes on the error as its error
 * code, with err as the message.
 */
class ForumLoadCallback implements ForumConfigLoader.ResultListener {
    final LoadCallback owner;
    final Subscriber subscriber;

    ForumLoadCallback(LoadCallback outer, Subscriber subscriber) {
        this.owner = outer;
        this.subscriber = subscriber;
    }

    @Override
    public void onError(int status, String err) {
        TkRxException ex = new TkRxException(err, 0, new Exception());
        ex.setErrorCode(status);
        subscriber.onError(ex);
        subscriber.onCompleted();
    }

    @Override
    public void onSuccess(ForumStatus result) {
        // The ForumStatus is stored on the owner's outer object before being emitted, so that
        // object keeps the latest result.
        owner.this$0.followItemCount = result;
        subscriber.onNext(owner.this$0.followItemCount);
        subscriber.onCompleted();
    }
}
