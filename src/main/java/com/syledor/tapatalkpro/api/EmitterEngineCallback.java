package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import rx.Emitter;

class EmitterEngineCallback extends AbstractEngineCallback {
    private final Emitter emitter;
    final OnlineUsers.Holder holder;

    EmitterEngineCallback(OnlineUsers.Holder holder, Emitter emitter) {
        this.holder = holder;
        this.emitter = emitter;
    }

    /**
     * Each response produces exactly one parsed result, followed by completion, so a subscriber
     * receives a single value.
     */
    @Override
    public void onResponse(EngineResponse response) {
        OnlineUsers.OnlineUsersResult result = this.holder.owner.parseOnlineUsers(response);
        this.emitter.onNext(result);
        this.emitter.onCompleted();
    }
}
