package com.syledor.tapatalkpro.b.rxengine;

import com.syledor.tapatalkpro.net.EngineResponse;

import rx.Emitter;
import rx.functions.Action1;

/**
 * Forwards the stored response to the owner's topic emitter on the non-forced path (flag false).
 */
class ForumEmitAction implements Action1 {
    final PostModerationApi.ForumEmitter owner;
    final EngineResponse response;

    @Override
    public void call(Object emitterObj) {
        Emitter emitter = (Emitter) emitterObj;
        owner.api.emitTopicResult(response, emitter, false);
    }

    ForumEmitAction(PostModerationApi.ForumEmitter owner, EngineResponse response) {
        this.owner = owner;
        this.response = response;
    }
}
