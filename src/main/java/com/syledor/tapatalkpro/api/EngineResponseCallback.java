/*
 * Forwards each engine response given to onResponse into an Rx emitter with onNext; this class
 * does not complete or fail the emitter.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import rx.Emitter;

class EngineResponseCallback extends AbstractEngineCallback {
    final Emitter emitter;

    EngineResponseCallback(final Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onResponse(final EngineResponse engineResponse) {
        this.emitter.onNext(engineResponse);
    }
}
