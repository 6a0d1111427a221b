/*
 * Turns an engine response into an Rx stream: a non-null response's payload is cast to HashMap,
 * emitted once and the stream completed, while a null response emits nothing.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;

import rx.Emitter;

class EmitterEngineCallback extends AbstractEngineCallback {

    final Emitter emitter;

    EmitterEngineCallback(ForumSearchApi.AdvancedSearchAction searchAdvancedAction, Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse response) {

        if (response != null) {
            emitter.onNext(((HashMap) response.getResponse()));
            emitter.onCompleted();
        }
    }

}
