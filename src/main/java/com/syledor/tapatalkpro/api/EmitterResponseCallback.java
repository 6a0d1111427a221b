/*
 * Turns an engine response into a single OnlineUsersResult on an Rx emitter. The parent
 * OnlineUsers parses the user list, this class copies the outcome fields, then emits once and
 * completes.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.List;

import rx.Emitter;

class EmitterResponseCallback extends AbstractEngineCallback {
    final OnlineUsers parent;
    final Emitter<OnlineUsers.OnlineUsersResult> emitter;
    EmitterResponseCallback(OnlineUsers parent, Emitter<OnlineUsers.OnlineUsersResult> emitter) {
        this.parent = parent;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse response) {
        // Parsing through the parent also notifies the parent's stored OnlineUsersCallback, if one
        // is set.
        List<UserBean> users = parent.parseOnlineUsers(response);
        OnlineUsers.OnlineUsersResult result = new OnlineUsers.OnlineUsersResult();
        result.success = response.isSuccess();
        result.errorMessage = response.getErrorMessage();
        result.reason = response.getResultReason();
        result.users = users;
        // A failed response is still emitted as a normal result with success false; onError is
        // never called here.
        emitter.onNext(result);
        emitter.onCompleted();
    }
}
