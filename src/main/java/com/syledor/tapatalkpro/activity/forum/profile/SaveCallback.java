/*
 * Result callback for ProfileEditFragment's save. On success it restores the activity's toolbar
 * style and posts a profile refresh event carrying the forum id; on error it shows the message it
 * receives.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import com.syledor.tapatalkpro.account.remote.ProfileUpdater;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;

class SaveCallback implements ProfileUpdater.ProfileUpdateCallback {
    final ProfileEditFragment owner;
    SaveCallback(ProfileEditFragment local) {
        owner = local;
    }

    @Override
    public void success() {
        owner.profilesActivity.styleToolbar();
        EventMessage messageEvent = new EventMessage("event_name_profile_refresh");
        Integer forumdId = owner.forumStatus.getId();
        // Receivers of "event_name_profile_refresh" find the forum id under "forumid" in the event
        // data.
        messageEvent.getData().put("forumid", forumdId);
        ForumUtils.postEvent(messageEvent);
    }

    @Override
    public void error(String message) {
        StringUtils.showErrorMessage(owner.profilesActivity, message);
    }
}
