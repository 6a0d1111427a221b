/*
 * Rx mapping function that turns a subscribed-topics result into a feed item. Each call is passed
 * to the owning fragment's buildFeedItems, and this class keeps no state of its own.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.account.SubscribedTopicsApi.SubscribedTopicsResult;
import com.syledor.tapatalkpro.bean.FeedItem;

import rx.functions.Func1;

class FeedDelegateMapper implements Func1<SubscribedTopicsResult, FeedItem> {
    private final ForumFeedFragment owner;

    FeedDelegateMapper(ForumFeedFragment owner) {
        this.owner = owner;
    }

    @Override
    public FeedItem call(SubscribedTopicsResult result) {
        return owner.buildFeedItems(result);
    }
}
