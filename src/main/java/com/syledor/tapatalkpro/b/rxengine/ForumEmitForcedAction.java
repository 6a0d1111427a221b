/*
 * Works like the matching non-forced action, except that emitTopicResult receives true as its
 * final argument. The value passed to call must be an Emitter, or the cast throws.
 */
package com.syledor.tapatalkpro.b.rxengine;

import com.syledor.tapatalkpro.net.EngineResponse;

import rx.Emitter;
import rx.functions.Action1;

class ForumEmitForcedAction implements Action1 {
    final PostModerationApi api;
    final EngineResponse response;

    @Override
    public void call(Object emitterObj) {
        Emitter emitter = (Emitter) emitterObj;
        api.emitTopicResult(response, emitter, true);
    }

    ForumEmitForcedAction(PostModerationApi api, EngineResponse response) {
        this.api = api;
        this.response = response;
    }
}
