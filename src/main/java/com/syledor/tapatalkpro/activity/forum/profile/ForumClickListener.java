/*
 * Opens a forum tapped in a profile's forum list, preferring the locally stored copy of that forum
 * when the helper finds one by id.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.view.View;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.tracking.TapatalkTracker;

class ForumClickListener implements ProfileAdapter.ForumActionListener {
    final ProfileFragment profileActivity;

    ForumClickListener(ProfileFragment profile) {
        profileActivity = profile;
    }
    @Override
    public void onForumClick(View view, TapatalkForum tapatalkForum) {
        TapatalkTracker.getInstance().trackEvent("Tapatalk Profile : Click Site");
        BaseActivity hostActivity = profileActivity.activity;
        // A non-null result is opened as stored, with its saved details.
        TapatalkForum fm = profileActivity.helper.getForum(tapatalkForum.getId());
        if (fm != null) {
            fm.openTapatalkForum(profileActivity.activity);
        } else {
            // temForum is the same object the adapter passed in, so clearing the user name changes
            // that instance too before it is opened.
            TapatalkForum temForum = tapatalkForum;
            temForum.setUserName(null);
            temForum.openTapatalkForum(profileActivity.activity);
        }
    }
}
