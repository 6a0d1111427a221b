/*
 * Confirms the choice of a forum in a dialog: whichever item is clicked, it shows the activity's
 * progress indicator and starts loading the status of the forum given at construction.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.TapatalkForum;

class ForumSelectDialogListener implements DialogInterface.OnClickListener {
    final CreateTopicActivity activity;
    final TapatalkForum forum;

    ForumSelectDialogListener(CreateTopicActivity activity, TapatalkForum forum) {
        this.activity = activity;
        this.forum = forum;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showProgress();
        this.activity.loadForumStatus(this.forum);
    }
}
