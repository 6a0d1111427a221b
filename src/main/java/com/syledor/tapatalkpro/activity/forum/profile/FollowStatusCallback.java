/*
 * Receives the follow-check result for a forum profile, stores it on the ProfileFragment,
 * refreshes the views and, when the result names a positive account id, starts loading that public
 * profile.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.follow.FollowStatusChecker;
import com.syledor.tapatalkpro.util.StringUtils;

class FollowStatusCallback implements FollowStatusChecker.CheckFollowCallback {
    final ProfileFragment profileActivity;

    FollowStatusCallback(ProfileFragment profile) {
        profileActivity = profile;
    }
    @Override
    public void onResult(boolean isSuccess, String errorMsg, ProfilesCheckFollowBean response) {
        // isSuccess and errorMsg are not read; the response is used as given.
        profileActivity.followBean = response;
        // flag takes the blocking state before refreshViews runs, so the redraw already sees it.
        profileActivity.flag = profileActivity.followBean.isBlocking();
        profileActivity.refreshViews();
        // An empty target id skips the public profile load and leaves tapatalkUserId unchanged.
        if (!StringUtils.isEmpty(profileActivity.followBean.getTarget_au_id())) {
            profileActivity.tapatalkUserId = StringUtils.parseInt(profileActivity.followBean.getTarget_au_id());
            // A parsed id of zero or less is stored but starts no load.
            if (profileActivity.tapatalkUserId > 0) {
                profileActivity.loadPublicProfile(profileActivity.tapatalkUserId);
            }
        }

    }
}
