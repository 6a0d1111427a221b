package com.syledor.tapatalkpro.b.rxengine;

import com.syledor.tapatalkpro.net.EngineResponse;

import rx.Emitter;
import rx.functions.Action1;

/**
 * Forced variant: same forwarding as the other emit actions, but passes true to emitTopicResult.
 */
class ForumEmitForcedAction implements Action1 {
    final PostModerationApi.ForcedEmitter owner;
    final EngineResponse response;

    @Override
    public void call(Object emitterObj) {
        Emitter emitter = (Emitter) emitterObj;
        owner.api.emitTopicResult(response, emitter, true);
    }

    ForumEmitForcedAction(PostModerationApi.ForcedEmitter owner, EngineResponse response) {
        this.owner = owner;
        this.response = response;
    }
}
