/*
 * Forwards a click on its view to the fragment's newTopic, keeping no state but that fragment.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.view.View;

/**
 * The new-topic button of a subforum.
 */
class NewTopicClickListener implements View.OnClickListener {
    final SubforumFragment fragment;

    NewTopicClickListener(SubforumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.newTopic();
    }
}
