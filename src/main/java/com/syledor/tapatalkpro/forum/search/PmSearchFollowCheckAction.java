/*
 * Observable source that follow-checks a joined uid string. Through PmSearchFollowCheckCallback it
 * updates the held users and then re-emits the original online-users response. UidJoinMapper
 * builds it with the uids, the users and the response, and the callback reads the users and the
 * response back from this object.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.follow.UserFollowChecker;
import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

import rx.Emitter;
import rx.functions.Action1;

class PmSearchFollowCheckAction implements Action1 {
    final OnlineUsers.OnlineUsersResult response;
    final StringBuilder uids;
    final List<UserBean> users;
    final UidJoinMapper parent;

    PmSearchFollowCheckAction(UidJoinMapper parent, StringBuilder uids, List<UserBean> users,
                       OnlineUsers.OnlineUsersResult response) {
        this.parent = parent;
        this.uids = uids;
        this.users = users;
        this.response = response;
    }

    @Override
    public void call(Object o) {
        // The emitter is handed to the callback, which is responsible for emitting and completing
        // it.
        Emitter emitter = (Emitter) o;
        // Uses the owning fragment's host activity as the context.
        new UserFollowChecker(parent.parent.toolbarActivity).checkFollowStatus(uids.toString(), false,
                new PmSearchFollowCheckCallback(this, emitter));
    }
}
