/*
 * Dialog button handler that asks the owning fragment to unsubscribe from a captured subforum of a
 * captured forum, whichever button was pressed.
 */
package com.syledor.tapatalkpro.directory.account;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;

class SubforumClickListener implements DialogInterface.OnClickListener {
    final FollowingGroupsFragment owner;

    final TapatalkForum forum;
    final Subforum subforum;

    SubforumClickListener(FollowingGroupsFragment owner, TapatalkForum forum, Subforum subforum) {
        this.owner = owner;
        this.forum = forum;
        this.subforum = subforum;
    }

    /**
     * Unlike TopicActionListener, this does not call dialog.cancel().
     */
    public void onClick(DialogInterface dialog, int which) {
        owner.unsubscribeSubforum(forum, subforum);
    }
}
