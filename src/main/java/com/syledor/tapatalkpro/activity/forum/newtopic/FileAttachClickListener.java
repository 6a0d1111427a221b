/*
 * Click handler that reads FileAttachActivity's fileUri and attachment fields at click time and
 * passes them to the static viewAttachment helper.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.view.View;

class FileAttachClickListener implements View.OnClickListener {
    final FileAttachActivity activity;

    FileAttachClickListener(FileAttachActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        FileAttachActivity.viewAttachment(activity, activity.fileUri, activity.attachment);
    }
}
