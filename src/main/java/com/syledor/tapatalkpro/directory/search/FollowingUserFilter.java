package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

import rx.functions.Func1;

/**
 * Lets the stored following list through only when it holds users, so an empty one falls back
 * to the followers.
 */
class FollowingUserFilter implements Func1<List<UserBean>, Boolean> {
    final SearchFollowUserActivity activity;

    FollowingUserFilter(SearchFollowUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean call(List<UserBean> users) {
        return users != null && !users.isEmpty();
    }
}
