/*
 * Observable source used while adding follow data to a user search. When subscribed, it asks
 * UserFollowChecker about the joined user id list and passes the emitter to FollowCheckCallback,
 * which updates the users and emits the stored search result.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.follow.UserFollowChecker;

import java.util.List;

import rx.Emitter;
import rx.functions.Action1;

class FollowCheckAction implements Action1 {
    final ProfilePostsFragment parentFragment;
    final StringBuilder userIdBuilder;
    final List users;
    final OnlineUsers.OnlineUsersResult searchResult;
    @Override
    public void call(Object emitter) {
        // The id builder is read only when the Observable is subscribed, so it must already hold
        // the complete list by then.
        new UserFollowChecker(parentFragment.activity).checkFollowStatus(
                userIdBuilder.toString(), false, new FollowCheckCallback(FollowCheckAction.this, (Emitter) emitter));
    }
    FollowCheckAction(ProfilePostsFragment fragment, StringBuilder idList, List users, OnlineUsers.OnlineUsersResult result) {
        this.parentFragment = fragment;
        this.userIdBuilder = idList;
        this.users = users;
        this.searchResult = result;
    }
}
