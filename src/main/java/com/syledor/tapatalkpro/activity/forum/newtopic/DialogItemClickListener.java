/*
 * Turns a tap in a dialog list into a menu action: the tapped position is mapped to its text
 * through the ForumMenuAdapter, and that text goes to the activity's onMenuItemSelected.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.adapter.ForumMenuAdapter;

class DialogItemClickListener implements DialogInterface.OnClickListener {
    final CreateTopicActivity activity;
    final ForumMenuAdapter itemList;

    DialogItemClickListener(CreateTopicActivity createTopicActivity, ForumMenuAdapter itemList) {
        this.activity = createTopicActivity;
        this.itemList = itemList;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String clickedDialogItem = itemList.getItemText(which);
        activity.onMenuItemSelected(clickedDialogItem);
    }
}
