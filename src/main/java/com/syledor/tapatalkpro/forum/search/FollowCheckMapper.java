/*
 * Flat-maps one forum's user search results into a bulk follow check for those users on that
 * forum, reaching the application context through the loader's per-forum search step.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.follow.UserFollowChecker;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

import rx.functions.Func1;

class FollowCheckMapper implements Func1 {
    final ForumStatus status;
    final ForumSearchLoader.SearchFunc parent;

    FollowCheckMapper(ForumSearchLoader.SearchFunc parent, ForumStatus status) {
        this.parent = parent;
        this.status = status;
    }

    @Override
    public Object call(Object o) {
        // The cast assumes the upstream item is a List of UserBean; anything else fails here.
        List<UserBean> users = (List<UserBean>) o;
        return new UserFollowChecker(parent.loader.context).checkFollowMulti(users,
                status.getForumId());
    }
}
