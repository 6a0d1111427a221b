/*
 * Bridges a feed response to an Rx emitter. A JSONObject is parsed by the owning FeedLoader and
 * emitted, possibly as null, followed by completion; any other response emits nothing.
 */
package com.syledor.tapatalkpro.action.directory;

import com.syledor.tools.json.NetworkClient;

import org.json.JSONObject;

import rx.Emitter;

class FeedResponseHandler extends NetworkClient.ResponseCallback {

    final FeedLoader owner;
    final Emitter emitter;

    FeedResponseHandler(FeedLoader owner, Emitter emitter){
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object o) {
        if (o != null && o instanceof JSONObject){
            JSONObject json = (JSONObject)o;
            FeedLoader.FeedResult result = owner.parseFeed(json);
            emitter.onNext(result);
            emitter.onCompleted();
        }
    }
}
