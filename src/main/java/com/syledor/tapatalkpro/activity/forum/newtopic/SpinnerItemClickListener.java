/*
 * Maps a tapped dialog position to its text through the ForumMenuAdapter and passes that text to
 * the activity's onMenuItemSelected, the same path DialogItemClickListener takes.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.adapter.ForumMenuAdapter;

class SpinnerItemClickListener implements DialogInterface.OnClickListener {
    final CreateTopicActivity activity;
    final ForumMenuAdapter picker;

    SpinnerItemClickListener(CreateTopicActivity activity, ForumMenuAdapter picker) {
        this.activity = activity;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String clickedSpinnerItem = picker.getItemText(which);
        activity.onMenuItemSelected(clickedSpinnerItem);
    }
}
