package com.syledor.tapatalkpro.callback;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import rx.Emitter;

class SubforumEngineCallback extends AbstractEngineCallback {
    final SubforumRequestManager owner;
    final Emitter emitter;

    SubforumEngineCallback(SubforumRequestManager owner, Emitter emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse response) {
        // Emits whatever parseResponse returns, as a single value, and then completes the stream.
        this.emitter.onNext(this.owner.parseResponse(response));
        this.emitter.onCompleted();
    }
}
