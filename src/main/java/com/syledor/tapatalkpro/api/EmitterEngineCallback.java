/*
 * Turns one engine response into an Rx emission. The owning OnlineUsers parses the users, and the
 * success flag, error message and reason are copied into an OnlineUsersResult. The emitter gets
 * that single result, followed by completion.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import rx.Emitter;

class EmitterEngineCallback extends AbstractEngineCallback {
    private final Emitter emitter;
    final OnlineUsers owner;

    EmitterEngineCallback(OnlineUsers owner, Emitter emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse response) {
        OnlineUsers.OnlineUsersResult result = new OnlineUsers.OnlineUsersResult();
        result.users = this.owner.parseOnlineUsers(response);
        result.success = response.isSuccess();
        result.errorMessage = response.getErrorMessage();
        result.reason = response.getResultReason();
        this.emitter.onNext(result);
        this.emitter.onCompleted();
    }
}
