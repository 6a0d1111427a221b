/*
 * Converts a get_member_list reply into an OnlineUsersResult, taking users from the repository's
 * parseUserList and success, error text and reason from the engine response, then emits it once
 * and completes.
 */
package com.syledor.tapatalkpro.callback;

import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.List;

import rx.Emitter;

class MemberListCallback extends AbstractEngineCallback {
    final MemberListRepository outer;
    final Emitter emitter;

    MemberListCallback(MemberListRepository outer, Emitter emitter) {
        this.outer = outer;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        // parseUserList gives an empty list, never null, when the reply lacks a map or list.
        List<UserBean> userArrayList = outer.parseUserList( engineResponse);
        OnlineUsers.OnlineUsersResult result = new OnlineUsers.OnlineUsersResult();
        result.success = engineResponse.isSuccess();
        result.errorMessage = engineResponse.getErrorMessage();
        result.reason = engineResponse.getResultReason();
        result.users = userArrayList;
        emitter.onNext(result);
        emitter.onCompleted();
    }
}
