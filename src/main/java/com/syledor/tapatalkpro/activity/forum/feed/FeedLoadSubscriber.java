/*
 * Rx subscriber that finishes a feed load on the owning fragment. Each emitted item stops the
 * adapter's refresh indicator, is applied when non-null, and then calls finishLoading. Completion
 * and error both clear the loading flag, and error also stops the refresh indicator.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.bean.FeedItem;

import rx.Subscriber;

class FeedLoadSubscriber extends Subscriber<FeedItem> {
    private final ForumFeedFragment owner;

    FeedLoadSubscriber(ForumFeedFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCompleted() {
        owner.loading = false;
    }

    @Override
    public void onError(Throwable e) {
        owner.adapter.stopRefreshing();
        owner.loading = false;
    }

    @Override
    public void onNext(FeedItem item) {
        owner.adapter.stopRefreshing();
        if (item != null) {
            owner.applyFeedItems(item);
        }
        owner.finishLoading();

    }

}
