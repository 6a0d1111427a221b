/*
 * Handles an approval response for one user. With moderator login present, a success marks the
 * user approved as a normal member and redraws the list; without it, a moderator login dialog
 * opens whose callback repeats the request with the same follow flag.
 */
package com.syledor.tapatalkpro.forum.home.people;

import com.syledor.tapatalkpro.callback.MemberListRepository;
import com.syledor.tapatalkpro.bean.UserBean;

import app.dialog.ForumDialogs;

import rx.functions.Action1;

class FollowResultAction implements Action1<MemberListRepository.MemberResult> {

    final UserBean user;
    final boolean follow;
    final PeopleFragment outer;

    @Override
    public void call(MemberListRepository.MemberResult memberResult) {
        if (memberResult.isLoginMod()) {
            if (memberResult.isResult()) {
                user.setApproved(true);
                user.setUserIdentity("normal");
                outer.adapter.notifyDataSetChanged();
            }
        } else {
            ForumDialogs.loginModDialog(outer.activity, outer.forumStatus,
                    outer.new ModeratorFollowCallback(user, follow)).show();
        }
    }

    FollowResultAction(PeopleFragment outer, UserBean user, boolean follow) {
        this.outer = outer;
        this.user = user;
        this.follow = follow;
    }
}
