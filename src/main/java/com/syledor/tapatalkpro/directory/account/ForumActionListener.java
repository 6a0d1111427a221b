/*
 * Dialog button handler that, when clicked, asks the owning fragment to remove the captured forum.
 * It passes along the list position and anchor view it was built with.
 */
package com.syledor.tapatalkpro.directory.account;

import android.content.DialogInterface;
import android.view.View;

import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;

class ForumActionListener implements DialogInterface.OnClickListener {
    final FollowingGroupsFragment owner;
    final TapatalkForum forum;
    final int position;
    final View anchorView;

    ForumActionListener(FollowingGroupsFragment.ForumHolder holder, FollowingGroupsFragment owner,
                        TapatalkForum forum, int position, View anchorView) {
        this.owner = owner;
        this.forum = forum;
        this.position = position;
        this.anchorView = anchorView;
    }

    /**
     * The button index is ignored, so any button this listener is attached to triggers the
     * removal.
     */
    public void onClick(DialogInterface dialog, int which) {
        owner.removeForum((ForumListItem) forum, position, anchorView);
    }
}
