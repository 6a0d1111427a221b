package com.syledor.tapatalkpro.activity.forum.subforum;

import com.syledor.tapatalkpro.bean.Subforum;

/**
 * Told which menu action was taken on a subforum: 0 follow, 1 unfollow, 2 mark read.
 */
public interface SubforumActionListener {
    void onSubforumAction(String forumId, Subforum subforum, int action);
}
