/*
 * When subscribed, checks follow status using the URL held in urlBuilder and passes the outcome to
 * the emitter through FollowCheckCallback, which receives this action.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.follow.UserFollowChecker;

import java.util.List;

import rx.Emitter;
import rx.functions.Action1;

class TopicFetchAction implements Action1 {
    final TopicFetchParent parent;
    final StringBuilder urlBuilder;
    final List topics;

    TopicFetchAction(TopicFetchParent parent, StringBuilder urlBuilder, List topics) {
        this.parent = parent;
        this.urlBuilder = urlBuilder;
        this.topics = topics;
    }

    @Override
    public void call(Object o) {
        Emitter emitter = (Emitter) o;
        UserFollowChecker checker = new UserFollowChecker(parent.activity.context);
        // The builder is read only at subscription time, so any change made to it before
        // subscribing is part of the request.
        checker.checkFollowStatus(urlBuilder.toString(), false, new FollowCheckCallback(this,emitter));
    }
}
