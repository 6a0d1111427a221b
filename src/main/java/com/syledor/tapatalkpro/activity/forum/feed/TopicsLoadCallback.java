/*
 * Finishes a topic load: preview data from the response is applied to each topic held in
 * TopicsState, and a SubscribedTopicsResult is then emitted, built from the saved subscribed
 * result and a copy of the topics.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.account.SubscribedTopicsApi.SubscribedTopicsResult;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.feedlist.TopicPreviewLoader;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Emitter;

class TopicsLoadCallback implements TopicPreviewLoader.ResultCallback {
    final FeedActivity.TopicsState parent;
    final Emitter emitter;

    TopicsLoadCallback(FeedActivity.TopicsState parent, Emitter emitter) {
        this.parent = parent;
        this.emitter = emitter;
    }

    @Override
    public void onResult(JSONObject response) {
        // A null response skips the previews but still emits, so the subscriber always receives
        // exactly one value followed by completion.
        if (response != null) {
            for (int i = 0; i < parent.topics.size(); ++i) {
                Topic topic = (Topic) parent.topics.get(i);
                TopicPreviewLoader.applyTopicPreview(response, topic);
            }
        }
        SubscribedTopicsResult result = new SubscribedTopicsResult();
        result.success = parent.subscribed.success;
        result.count = parent.subscribed.count;
        // A copy is taken so that later changes to the shared topics list do not alter the emitted
        // result.
        result.topics = new ArrayList<>(parent.topics);
        emitter.onNext(result);
        emitter.onCompleted();
    }
}
