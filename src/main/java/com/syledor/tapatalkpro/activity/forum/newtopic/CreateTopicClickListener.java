/*
 * Forwards any click on the view it is attached to into CreateTopicActivity.attemptPost, whichever
 * view that is.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.view.View;

class CreateTopicClickListener implements View.OnClickListener {
    final CreateTopicActivity activity;
    CreateTopicClickListener(CreateTopicActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View v) {
        activity.attemptPost();
    }
}
