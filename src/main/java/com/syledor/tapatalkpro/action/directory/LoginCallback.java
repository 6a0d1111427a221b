/*
 * Connects the login task's listener to the ensureLogin emitter. Both outcomes emit a status and
 * complete, so a failed login never errors the search. A failure re-emits the status held before
 * the login, and a success emits the status the task returns.
 */
package com.syledor.tapatalkpro.action.directory;

import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Emitter;

class LoginCallback implements com.syledor.tapatalkpro.api.CloudFlareLoginTask.LoginListener {
    final ForumStatus forumStatus;
    final Emitter emitter;

    @Override
    public void onLoginFailed(int errorCode, String errorMessage, String errorUrl) {
        emitter.onNext(forumStatus);
        emitter.onCompleted();
    }

    @Override
    public void onLoginSuccess(ForumStatus forumStatus) {
        emitter.onNext(forumStatus);
        emitter.onCompleted();
    }


    LoginCallback(ForumStatus forumStatus, Emitter emitter) {
        this.forumStatus = forumStatus;
        this.emitter = emitter;
    }
}
