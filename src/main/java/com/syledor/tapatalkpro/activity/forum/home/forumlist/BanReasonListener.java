/*
 * Handles the ban button of the dialog built by TopicMenuHandler.createBanUserDialog. It keeps the
 * ban reason field and the delete-posts check box it is given at construction.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class BanReasonListener implements DialogInterface.OnClickListener {
    final EditText text;
    final CheckBox box;

    BanReasonListener(TopicMenuHandler handler, EditText reason, CheckBox deleteAllPosts) {
        this.text = reason;
        this.box = deleteAllPosts;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Reads the inputs only; no ban request is sent from here.
        this.text.getText().toString();
        this.box.isChecked();
    }
}
