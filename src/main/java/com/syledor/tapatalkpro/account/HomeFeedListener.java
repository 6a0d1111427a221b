/*
 * Bridges the home feed HTTP reply into an Rx emitter: the raw response goes to
 * HomeFeedRepository.buildFeedItems, and the resulting list is emitted once, followed by
 * completion.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tools.json.NetworkClient;

import java.util.List;

import rx.Emitter;

class HomeFeedListener extends NetworkClient.ResponseCallback {
    final HomeFeedRepository repository;
    final Emitter emitter;

    HomeFeedListener(HomeFeedRepository repository, Emitter emitter) {
        this.repository = repository;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object response) {
        List<FeedItem> feedItems = repository.buildFeedItems(response);
        emitter.onNext(feedItems);
        emitter.onCompleted();
    }

}
