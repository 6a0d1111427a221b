/*
 * Receives follow-status replies for the users of a FollowCheckAction, copies block, follow,
 * account id and VIP fields onto each matching user, and records or removes the follow locally. It
 * then finishes the Rx emitter with the action's original result.
 */
package com.syledor.tapatalkpro.forum.home.people;

import com.syledor.tapatalkpro.follow.UserFollowChecker;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.ValueConverter;

import java.util.List;

import rx.Emitter;

class FollowCheckCallback extends UserFollowChecker.FollowChecksCallback {

    final Emitter emitter;
    final FollowCheckAction parent;

    FollowCheckCallback(FollowCheckAction parent, Emitter emitter) {
        this.parent = parent;
        this.emitter = emitter;
    }

    @Override
    public void onFollowChecked(boolean result, String errorMsg, List<ProfilesCheckFollowBean> responses) {
        // A null or empty reply skips all updates, but the emit below still runs, so a failed
        // check leaves users unchanged instead of stalling the load.
        if (!StringUtils.isEmpty(responses)) {
            for (UserBean user : (List<UserBean>)parent.users) {
                for (ProfilesCheckFollowBean profile : responses) {
                    // Matches by parsing the reply uid to an int and comparing it with fuid; each
                    // user is compared with every reply, so the cost grows with users times
                    // replies.
                    if (StringUtils.toInt(profile.getUid()) == user.getFuid()) {
                        user.setBlocked(profile.isBlocked());
                        user.setBlocking(profile.isBlocking());
                        // A missing or unparsable account id becomes 0.
                        user.setAuid(ValueConverter.toInteger(profile.getTarget_au_id(), 0));
                        user.setIsFollowing(profile.isIs_following());
                        user.setVipStatus(StringUtils.toInt(profile.getVipStatus()));
                        if (user.isFollowing()) {
                            FollowDataManager.saveFollowing(StringUtils.toInt(parent.outer.forumStatus.getUserId()),
                                    parent.outer.forumStatus.getCurrentUserName(), user);
                        } else {
                            FollowDataManager.removeFollowingUser(parent.outer.forumStatus.getId(),
                                    StringUtils.toInt(parent.outer.forumStatus.getUserId()), user.getFuid());
                        }
                    }
                }
            }
        }
        emitter.onNext(parent.result);
        emitter.onCompleted();
    }
}
