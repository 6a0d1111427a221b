/*
 * Shows the delete-all-posts dialog with the given message each time a compound button becomes
 * checked. Unchecking does nothing, and a new dialog is built on every check.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.widget.CompoundButton;

import app.dialog.ForumDialogs;

class CheckedDialogListener implements CompoundButton.OnCheckedChangeListener {

    final Activity activity;
    final String message;

    CheckedDialogListener(TopicMenuHandler adapter, Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ForumDialogs.deleteAllPostsDialog(activity, message).show();
        }
    }
}
