/*
 * Builds the user list for the fragment's listType on subscription, emits it once and then
 * completes. Each of the four follow list types reads from its own data source, and the
 * forum-profile types key their lookup by forumId and selfUserId. Any other list type, such as the
 * likes list, emits an empty list rather than an error.
 */
package com.syledor.tapatalkpro.directory.follow;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.DaoManager;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.functions.Action1;

class FollowListEmitter implements Action1 {
    final FollowListFragment fragment;

    FollowListEmitter(FollowListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object object) {
        Emitter emitter = (Emitter) object;
        List<UserBean> users;
        // A fresh ArrayList is filled and emitted so that the cast to ArrayList in
        // FollowListCallback holds, whatever List type each source returns.
        ArrayList<UserBean> items = new ArrayList<>();
        if (fragment.listType == FollowListType.FORUM_PROFILE_FOLLOWING) {
            users = FollowDataManager.getFollowingByForum(fragment.forumId, fragment.selfUserId);
            items.addAll(users);
        } else if (fragment.listType == FollowListType.FORUM_PROFILE_FOLLOWERS) {
            users = DaoManager.getFollowUserDao().getBlockedByForum(fragment.forumId, fragment.selfUserId);
            items.addAll(users);
        } else if (fragment.listType == FollowListType.AUID_PROFILE_FOLLOWING) {
            users = FollowDataManager.getFollowingList();
            items.addAll(users);
        } else if (fragment.listType == FollowListType.AUID_PROFILE_FOLLOWERS) {
            users = FollowDataManager.getTkFollowers();
            items.addAll(users);
        }
        emitter.onNext(items);
        emitter.onCompleted();
    }
}
