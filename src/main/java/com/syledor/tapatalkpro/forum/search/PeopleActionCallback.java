/*
 * Turns taps and follow toggles in a forum user list into profile navigation or follow and
 * unfollow requests. The owning fragment's activity and forumStatus are read again at each call
 * rather than copied here, so they must be set on the fragment before any click arrives.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.forum.home.people.ForumUserAdapter;

/**
 * Routes people-list actions to ProfilePostsFragment, using its activity and forumStatus.
 */
class PeopleActionCallback implements ForumUserAdapter.ForumUserClickListener {

    final ProfilePostsFragment owner;

    PeopleActionCallback(ProfilePostsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(UserBean user) {
        owner.openUserProfile(user);
    }

    @Override
    public void onFollowClick(UserBean userBean, boolean checked) {
        // The new checked state picks the request. True builds a FollowManager follow call and
        // false builds a FollowRequester unfollow call. Both are keyed by the forum id plus the
        // user's fuid and auid converted to strings.
        if (checked) {
            FollowManager manager = new FollowManager(owner.activity, owner.forumStatus);
            manager.followUserByIds(
                    owner.forumStatus.getForumId(),
                    String.valueOf(userBean.getFuid()),
                    String.valueOf(userBean.getAuid()),
                    userBean.getForumUsername(),
                    0,
                    "",
                    false,
                    null);
        } else {
            FollowRequester manager = new FollowRequester(owner.activity, owner.forumStatus);
            manager.unfollowUser(
                    owner.forumStatus.getForumId(),
                    String.valueOf(userBean.getFuid()),
                    String.valueOf(userBean.getAuid()),
                    null);
        }
    }
}
