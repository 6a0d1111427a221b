/*
 * Handles accepting a stored draft by rebuilding the subject, options and run time from
 * PollDraftStore through restoreDraft.
 */
package com.syledor.tapatalkpro.forum.poll;

import android.content.DialogInterface;

class DraftRestoreListener implements DialogInterface.OnClickListener {
    final CreatePollActivity activity;
    DraftRestoreListener(CreatePollActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.restoreDraft();
    }
}
