/*
 * Handles a tap on the add-forum row of the subforum list by passing the "add_forum" marker to the
 * adapter's selection listener, when one is set.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.view.View;

class AddForumClickListener implements View.OnClickListener {
    final SubforumExpandableAdapter adapter;

    AddForumClickListener(SubforumExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            ((CreateTopicSubforumListener) this.adapter.listener).onSelected("add_forum");
        }
    }
}
