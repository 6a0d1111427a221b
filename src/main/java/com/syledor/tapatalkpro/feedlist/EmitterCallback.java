/*
 * Turns a network response into a single Rx emission of the topic list, adding preview data first
 * when the response is a JSON object.
 */
package com.syledor.tapatalkpro.feedlist;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Emitter;

class EmitterCallback extends NetworkClient.ResponseCallback {
    final ArrayList<Topic> action;
    final Emitter emitter;

    EmitterCallback(ArrayList<Topic> action, Emitter emitter) {
        this.action = action;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof JSONObject) {
            for (Topic topic: action) {
                TopicPreviewLoader.applyTopicPreview((JSONObject) result, topic);
            }
        }
        // The list is emitted and completed even for a non-JSON result, so subscribers still get
        // the topics, just without previews.
        emitter.onNext(action);
        emitter.onCompleted();
    }
}
