/*
 * Rx subscriber that calls the callback's onDataChanged each time the emitted value is Boolean
 * true. False values, completion and errors are ignored.
 */
package com.syledor.tapatalkpro.directory.feed;

import com.syledor.tools.DataChangeListener;

import rx.Subscriber;

final class FeedRefreshSubscriber extends Subscriber {
    final DataChangeListener callback;

    FeedRefreshSubscriber(DataChangeListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) { }

    @Override
    public void onNext(Object o) {
        if (((Boolean)o)) {
            callback.onDataChanged();
        }
    }
}
