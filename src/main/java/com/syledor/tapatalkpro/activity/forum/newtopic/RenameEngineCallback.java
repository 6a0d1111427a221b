/*
 * Bridges a TapatalkEngine reply into an Rx emitter: it emits the EngineResponse unchanged, then
 * completes. Server failures therefore arrive as a value, never through onError.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import rx.Emitter;

class RenameEngineCallback extends AbstractEngineCallback {
    final Emitter emitter;

    RenameEngineCallback(RenameTopicCall call, Emitter emitter){
        this.emitter=emitter;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        this.emitter.onNext(engineResponse);
        this.emitter.onCompleted();
    }
}
