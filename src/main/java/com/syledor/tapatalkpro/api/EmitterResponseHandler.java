/*
 * Turns a network response into one FeedItem pushed through an Rx emitter. onSuccess asks the
 * owning FeedLoader to parse the JSON into a FeedPage for this forum. It marks the item successful
 * with that page, or failed with the localized network error message when the data is null or
 * parsing gives no page, then emits the item and completes the stream.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.FeedPage;
import com.syledor.tools.json.NetworkClient;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;

import rx.Emitter;

class EmitterResponseHandler extends NetworkClient.ResponseCallback {
    final FeedLoader owner;
    final int tapatalkForumId;
    final Emitter emitter;

    EmitterResponseHandler(FeedLoader owner, int tapatalkForumId, Emitter emitter) {
        this.owner = owner;
        this.tapatalkForumId = tapatalkForumId;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object data) {
        final FeedItem item = new FeedItem<>(10);
        if (data != null) {
            FeedPage page = owner.parseFeedPage((JSONObject) data, tapatalkForumId);
            if (page != null) {
                item.setSuccess(true);
                item.setFeedPage(page);
            } else {
                item.setSuccess(false);
                item.setErrorMessage(owner.context.getString(R.string.network_error));
            }
        } else {
            item.setSuccess(false);
            item.setErrorMessage(owner.context.getString(R.string.network_error));
        }
        // Exactly one item is emitted before completion whether parsing worked or not, so a
        // subscriber gets a result on failure too.
        emitter.onNext(item);
        emitter.onCompleted();
    }
}
