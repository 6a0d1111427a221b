/*
 * Receives follow-status records for a batch of users and copies each matching record onto the
 * users held by the parent FollowCheckAction. It then emits the parent's search result with those
 * users and completes the stream.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.follow.UserFollowChecker;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.ValueConverter;

import java.util.List;

import rx.Emitter;

class FollowCheckCallback extends UserFollowChecker.FollowChecksCallback {
    final FollowCheckAction parentAction;
    final Emitter emitter;
    FollowCheckCallback(FollowCheckAction parentAction, Emitter emitter) {
        this.parentAction = parentAction;
        this.emitter = emitter;
    }

    @Override
    public void onFollowChecked(boolean success,String errMessage,List<ProfilesCheckFollowBean> checks) {
        // When checks is empty the users stay unchanged, but the result below is still emitted and
        // the stream completed, so a failed check does not stall the search.
        if (!StringUtils.isEmpty(checks)) {
            for (UserBean userBean : (List<UserBean>) parentAction.users) {
                for (ProfilesCheckFollowBean check : checks) {
                    // Each user is compared with every check by parsed uid against the user's
                    // forum id; if several checks match one user, the last one wins.
                    if (StringUtils.parseInt(check.getUid()) == userBean.getFuid()) {
                        userBean.setBlocked(check.isBlocked());
                        userBean.setBlocking(check.isBlocking());
                        userBean.setAuid(ValueConverter.toInteger(check.getTarget_au_id()));
                        userBean.setIsFollowing(check.isIs_following());
                        userBean.setVipStatus(StringUtils.parseInt(check.getVipStatus()));
                    }
                }
            }
        }
        // The user list is written back so the emitted result carries the updated beans.
        parentAction.searchResult.users = parentAction.users;
        emitter.onNext(parentAction.searchResult);
        emitter.onCompleted();
    }
}
