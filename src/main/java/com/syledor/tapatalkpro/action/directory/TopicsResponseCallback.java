/*
 * Receives the search_topic engine reply and lets ForumTopicSearch.parseTopics turn it into a
 * topic list, then emits that list and completes. parseTopics returns an empty list for unusable
 * replies.
 */
package com.syledor.tapatalkpro.action.directory;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import rx.Emitter;

class TopicsResponseCallback extends AbstractEngineCallback {
    final ForumTopicSearch owner;
    final Emitter emitter;

    @Override
    public void onResponse(EngineResponse response) {
        emitter.onNext(owner.parseTopics(response));
        emitter.onCompleted();
    }

    TopicsResponseCallback(ForumTopicSearch owner, Emitter emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }
}
