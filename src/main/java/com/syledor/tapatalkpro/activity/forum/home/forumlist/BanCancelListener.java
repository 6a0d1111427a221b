package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.content.DialogInterface;

/**
 * Cancel button of the ban dialog: closes it without banning.
 */
class BanCancelListener implements DialogInterface.OnClickListener {
    final TopicMenuHandler handler;

    BanCancelListener(TopicMenuHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
