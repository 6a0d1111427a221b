/*
 * Hands the EngineResponse unchanged to the Rx Emitter as its only item, then completes. No error
 * is signalled from this callback.
 */
package com.syledor.tapatalkpro.b.rxengine;

import com.syledor.tapatalkpro.net.EngineResponse;

import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import rx.Emitter;

class ReplyResponseCallback extends AbstractEngineCallback {
    final Emitter emitter;

    ReplyResponseCallback(PostModerationApi api, Emitter emitter) {
        super();
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse response) {
        emitter.onNext(response);
        emitter.onCompleted();
    }
}
