/*
 * Turns a forum engine response into a UserService.UserInfoResult and emits it, followed by
 * completion. On success the task's UserService builds the user from the response map; on failure
 * the reason code, error message and result url are copied instead.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.net.EngineResponse;

import java.util.HashMap;

import rx.Emitter;

import com.syledor.tools.net.net.forum.AbstractEngineCallback;

class ForumResponseHandler extends AbstractEngineCallback {
    final UserService.ForumDataTask forumDataTask;
    final Emitter emitter;

    ForumResponseHandler(UserService.ForumDataTask forumDataTask, Emitter emitter) {
        super();
        this.forumDataTask = forumDataTask;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse result) {
        UserService.UserInfoResult userInfoResult = new UserService.UserInfoResult();
        userInfoResult.success = result.isSuccess();
        if (result.isSuccess()) {
            userInfoResult.user = forumDataTask.userService.buildForumUser((HashMap<String, Object>) result.getResponse());
        } else {
            userInfoResult.code = result.getResultReason();
            userInfoResult.errorMessage = result.getErrorMessage();
            userInfoResult.resultUrl = result.getResultUrl();
        }
        // A failure is emitted as an ordinary value, not through onError, so subscribers must
        // check success before reading user.
        emitter.onNext(userInfoResult);
        emitter.onCompleted();
    }
}
