package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

import rx.functions.Action1;

/**
 * Shows the loaded users (following, or followers when none are followed) as the list to pick
 * from.
 */
class FollowingUserAction implements Action1<List<UserBean>> {
    final SearchFollowUserActivity activity;

    FollowingUserAction(SearchFollowUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(List<UserBean> users) {
        activity.users.clear();
        if (users != null) {
            activity.users.addAll(users);
        }
        activity.refreshUserList();
    }
}
