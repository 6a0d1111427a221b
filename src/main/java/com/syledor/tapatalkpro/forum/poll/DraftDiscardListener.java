/*
 * Handles declining a stored draft by deleting it, which leaves the editor with its two preset
 * empty options.
 */
package com.syledor.tapatalkpro.forum.poll;

import android.content.DialogInterface;

class DraftDiscardListener implements DialogInterface.OnClickListener {
    final CreatePollActivity activity;
    DraftDiscardListener(CreatePollActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.draftStore.clearDraft();
    }
}
