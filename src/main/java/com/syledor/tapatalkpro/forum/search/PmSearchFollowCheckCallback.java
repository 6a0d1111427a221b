/*
 * Connects the follow-check callback to the Rx emitter created by PmSearchFollowCheckAction,
 * matching each check result to users by numeric id.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.follow.UserFollowChecker;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.List;

import rx.Emitter;

/**
 * Copies follow-check results onto the users held by PmSearchFollowCheckAction, then emits that
 * action's original response. The users are updated in place.
 */
class PmSearchFollowCheckCallback extends UserFollowChecker.FollowChecksCallback {
    final Emitter emitter;
    final PmSearchFollowCheckAction parent;
    PmSearchFollowCheckCallback(PmSearchFollowCheckAction parent, Emitter emitter) {
        this.parent = parent;
        this.emitter = emitter;
    }

    @Override
    public void onFollowChecked(boolean b, String errMsg, List<ProfilesCheckFollowBean> results) {
        // With no results the users are left unchanged, but the response is still emitted below.
        // The flag b and errMsg are not read, so a failed check never stops the stream.
        if (!StringUtils.isEmpty(results)) {
            // Every user is compared with every result; a result matches when its uid string
            // converts to the user's fuid. If two results share a uid, the later one's values
            // overwrite the earlier.
            for (UserBean userBean : parent.users) {
                for (ProfilesCheckFollowBean profilesCheckFollowBean : results) {
                    if (StringUtils.toInt(profilesCheckFollowBean.getUid()) == userBean.getFuid()) {
                        userBean.setBlocked(profilesCheckFollowBean.isBlocked());
                        userBean.setBlocking(profilesCheckFollowBean.isBlocking());
                        userBean.setAuid(com.syledor.tools.json.ValueConverter.toInteger(
                                profilesCheckFollowBean.getTarget_au_id()));
                        userBean.setIsFollowing(
                                profilesCheckFollowBean.isIs_following());
                        userBean.setVipStatus(StringUtils.toInt(
                                profilesCheckFollowBean.getVipStatus()));
                    }
                }
            }
        }

        // Emitted exactly once, whether or not any user matched.
        emitter.onNext(parent.response);
        emitter.onCompleted();
    }
}
