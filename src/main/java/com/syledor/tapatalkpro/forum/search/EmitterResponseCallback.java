/*
 * Adapts the forum engine's callback style to an rx Emitter, so one engine request can be exposed
 * as a single-value stream.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;

import rx.Emitter;

/**
 * Forwards a non-null engine response to the emitter and completes it.
 */
class EmitterResponseCallback extends AbstractEngineCallback<HashMap> {

    final Emitter emitter;

    @SuppressWarnings("unused")
    EmitterResponseCallback(Object sender, Emitter emitter) {
        super();
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse<HashMap> connectedResponse) {
        // A null response emits nothing, and this callback then never completes the emitter. The
        // sender argument is not kept.
        if (connectedResponse != null) {
            emitter.onNext(connectedResponse.getResponse());
            emitter.onCompleted();
        }
    }
}
