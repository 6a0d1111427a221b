package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tapatalkpro.bean.Subforum;

/**
 * Tells the opener which SubForumActivity waits on a protected subforum's login, so a failed or
 * cancelled login closes it and a successful one opens the subforum in it.
 */
class SubForumActivityLoginCallback implements SubforumOpener.LoginCallback {
    final SubForumActivity subForumActivity;
    final Subforum subforum;

    SubForumActivityLoginCallback(SubForumActivity subForumActivity, Subforum subforum) {
        this.subForumActivity = subForumActivity;
        this.subforum = subforum;
    }
}
