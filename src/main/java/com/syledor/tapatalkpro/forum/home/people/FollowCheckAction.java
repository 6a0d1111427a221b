/*
 * Adapts the callback-based UserFollowChecker to an Rx emitter: when subscribed, it asks for the
 * follow status of the ids in builder, and FollowCheckCallback updates users in place and then
 * emits result.
 */
package com.syledor.tapatalkpro.forum.home.people;

import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.follow.UserFollowChecker;

import java.util.List;

import rx.Emitter;
import rx.functions.Action1;

class FollowCheckAction implements Action1<Emitter<OnlineUsers.OnlineUsersResult>> {

    final List users;
    final PeopleFragment outer;
    final StringBuilder builder;
    final OnlineUsers.OnlineUsersResult result;

    @Override
    public void call(Emitter<OnlineUsers.OnlineUsersResult> onlineUsersResultEmitter) {
        // Runs on each subscription, so every subscriber triggers its own follow-status request.
        UserFollowChecker followChecker = new UserFollowChecker(outer.activity);
        followChecker.checkFollowStatus(builder.toString(), false,
                new FollowCheckCallback(this, onlineUsersResultEmitter));
    }

    FollowCheckAction(PeopleFragment outer, StringBuilder builder, List users,
            OnlineUsers.OnlineUsersResult result) {
        this.outer = outer;
        this.builder = builder;
        this.users = users;
        this.result = result;
    }
}
