/*
 * Sends the welcome-message switch state to the server as field type 6 with "1" or "0". On success
 * the forum's enable flag is set and a welcome-message update is posted with the forum id and the
 * current message text.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.widget.CompoundButton;

import com.syledor.tapatalkpro.util.ForumUtils;

class WelcomeMessageToggleListener implements CompoundButton.OnCheckedChangeListener {

    final ManageGroupActivity activity;

    WelcomeMessageToggleListener(ManageGroupActivity activity) {
        this.activity = activity;
    }

    /**
     * No length limit applies to type 6 in updateForumField, so the request always goes out, and
     * the switch already shows the new state while it runs.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // 6: welcome message enabled flag
        activity.groupService.updateForumField(ForumSettingsUpdater.UpdateRequest.create(6, isChecked ? "1" : "0"), new ForumSettingsUpdater.ResultCallback() {
            @Override
            public void onResult(boolean result, String content) {
                if (result) {
                    activity.getForum().setEnableWelcomeMessage(isChecked);
                    ForumUtils.postWelcomeMessageUpdate(activity.forumStatus.getId(), activity.getForum().getWelcomeMessage());
                } else {
                    // On failure the switch is reverted, without sending the old state again, and
                    // the forum's flag is left unchanged.
                    activity.welcomeCheckBox.setOnCheckedChangeListener(null);
                    activity.welcomeCheckBox.setChecked(!isChecked);
                    activity.welcomeCheckBox.setOnCheckedChangeListener(WelcomeMessageToggleListener.this);
                }
            }
        });
    }
}
