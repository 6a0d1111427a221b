package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.follow.UserFollowChecker;

import java.util.List;

import rx.Emitter;

/**
 * Emits the topics of the action once the follow check of their authors ends, whatever its
 * result, and completes.
 */
class FollowCheckCallback extends UserFollowChecker.FollowChecksCallback {
    final TopicFetchAction action;
    final Emitter emitter;

    FollowCheckCallback(TopicFetchAction action, Emitter emitter) {
        this.action = action;
        this.emitter = emitter;
    }

    @Override
    public void onFollowChecked(boolean success, String message, List<ProfilesCheckFollowBean> checks) {
        emitter.onNext(action.topics);
        emitter.onCompleted();
    }
}
