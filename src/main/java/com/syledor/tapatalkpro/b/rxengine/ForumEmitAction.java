/*
 * An Rx action that casts the value it receives to an Emitter and has
 * PostModerationApi.emitTopicResult emit the stored response into it, passing false as the final
 * argument.
 */
package com.syledor.tapatalkpro.b.rxengine;

import com.syledor.tapatalkpro.net.EngineResponse;

import rx.Emitter;
import rx.functions.Action1;

class ForumEmitAction implements Action1 {
    final PostModerationApi api;
    final EngineResponse response;

    @Override
    public void call(Object emitterObj) {
        Emitter emitter = (Emitter) emitterObj;
        api.emitTopicResult(response, emitter, false);
    }

    ForumEmitAction(PostModerationApi api, EngineResponse response) {
        this.api = api;
        this.response = response;
    }
}
