package com.syledor.tapatalkpro.directory.follow;

import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.follow.UserFollowChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the follow check of one page of the stored likers list: marks the users the signed-in
 * user follows, matched by forum user id, then hands the page on. A failed check hands the page
 * on unchanged.
 */
class CanceledUserListCacheCallback extends UserFollowChecker.FollowChecksCallback {
    final FollowListFetcher fetcher;
    final FollowListFetcher.FollowListCallback callback;
    final ArrayList<UserBean> users;

    CanceledUserListCacheCallback(FollowListFetcher fetcher, FollowListFetcher.FollowListCallback callback,
                                  ArrayList<UserBean> users) {
        this.fetcher = fetcher;
        this.callback = callback;
        this.users = users;
    }

    @Override
    public void onFollowChecked(boolean isSOK, String message, List<ProfilesCheckFollowBean> beans) {
        if (isSOK && beans != null) {
            for (ProfilesCheckFollowBean bean : beans) {
                for (UserBean user : users) {
                    if (String.valueOf(user.getFuid()).equals(bean.getUid())) {
                        user.setIsFollowing(bean.isIs_following());
                    }
                }
            }
        }
        if (callback != null) {
            callback.onUsersLoaded(users);
        }
    }
}
