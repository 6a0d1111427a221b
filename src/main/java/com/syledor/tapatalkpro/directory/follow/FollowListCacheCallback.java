/*
 * Receives a page of Tapatalk followees for FollowDataManager.fetchFollowers, replaces the cached
 * following when the page is non-empty, then emits the page to the subscriber and completes.
 */
package com.syledor.tapatalkpro.directory.follow;

import com.syledor.tapatalkpro.api.UserFollowManager;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

import rx.Emitter;
import rx.functions.Action1;

final class FollowListCacheCallback implements UserFollowManager.UserListCallback {
    final Emitter emitter;

    @Override
    public void onUsersLoaded(ArrayList<UserBean> userList) {
        if (!StringUtils.isEmpty(userList)) {
            DaoManager.getFollowUserDao().deleteFollowing();
            DaoManager.getFollowUserDao().saveTapaFollowed(userList);
        }
        // The list is emitted even when it is null or empty, so each callback yields one item
        // followed by completion.
        emitter.onNext(userList);
        emitter.onCompleted();
    }

    FollowListCacheCallback(Action1 unused, Emitter emitter) {
        this.emitter = emitter;
    }
}
