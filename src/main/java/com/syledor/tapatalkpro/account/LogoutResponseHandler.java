/*
 * Ends a forum session on any engine response. It removes the forum's entry from
 * ForumStatusManager, resets the shared forumStatus to a logged-out state with login expired,
 * empties its cookies and emits true.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.net.EngineResponse;

import java.util.HashMap;

import rx.Emitter;

import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;

class LogoutResponseHandler extends AbstractEngineCallback {
    final UserService.LogoutTask logoutTask;
    final Emitter emitter;

    LogoutResponseHandler(UserService.LogoutTask task, Emitter emitter) {
        super();
        this.logoutTask = task;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse response) {
        ForumStatusManager.getInstance().removeStatus(logoutTask.userService.forum.getId());
        logoutTask.userService.forumStatus.setLogin(false);
        logoutTask.userService.forumStatus.setAvatarUrl("");
        logoutTask.userService.forumStatus.setTtgBindUser(false);
        logoutTask.userService.forumStatus.setUserType("");
        logoutTask.userService.forumStatus.loginExpire = true;
        // A null cookie map is replaced by an empty one, so later code sees a non-null map. An
        // existing map is cleared in place, so every holder of that same map sees it empty.
        if (logoutTask.userService.forumStatus.cookies == null) {
            logoutTask.userService.forumStatus.cookies = new HashMap<>();
        } else {
            logoutTask.userService.forumStatus.cookies.clear();
        }
        // True is emitted whether or not the server reported success; the local state is reset
        // either way.
        emitter.onNext(true);
        emitter.onCompleted();
    }
}
