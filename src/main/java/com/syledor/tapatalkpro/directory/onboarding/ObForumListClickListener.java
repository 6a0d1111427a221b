/*
 * Click handler that advances the forum-list onboarding screen by calling the activity's goNext
 * with true, whichever view was clicked.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.view.View;

class ObForumListClickListener implements View.OnClickListener {
    final ObForumListActivity activity;

    ObForumListClickListener(ObForumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goNext(true);
    }
}
