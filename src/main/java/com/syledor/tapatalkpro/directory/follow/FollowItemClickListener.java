/*
 * Routes taps on follow-list rows back into the owning FollowListFragment, whose fields it reads
 * and changes directly. Follow-button taps call the fragment's follow or unfollow action and
 * adjust its following, follower and unfollowed counters according to listType, refreshing the
 * title only for the two following list types. Name and avatar taps share one path that opens
 * either a forum profile through OpenForumProfileBuilder or a public profile through
 * PublicProfilesActivity, each started for a result with its own request code.
 */
package com.syledor.tapatalkpro.directory.follow;

import android.view.View;

import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.tracking.TapatalkTracker;

class FollowItemClickListener implements FollowListAdapter.FollowItemListener {
    final FollowListFragment fragment;
    FollowItemClickListener(FollowListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserClick(UserBean user, View view, int position) {
        onAvatarClick(user, view, position);
    }

    @Override
    public void onFollowClick(UserBean user, View view, int position, boolean isFollow) {
        // isFollow is the state before the tap, so true means the user is currently followed and
        // this tap unfollows them.
        if (isFollow) {
            fragment.unfollowUserBean(user);
            if (fragment.listType == FollowListType.FORUM_PROFILE_FOLLOWING
                    || fragment.listType == FollowListType.AUID_PROFILE_FOLLOWING) {
                // On a following list, unfollowedCount rises while followCount falls, clamped at
                // zero; for example, a followCount of 0 stays 0 after an unfollow.
                fragment.unfollowedCount++;
                fragment.followCount--;
                if (fragment.followCount < 0) {
                    fragment.followCount = 0;
                }
            } else if (fragment.listType == FollowListType.AUID_PROFILE_FOLLOWERS
                    || fragment.listType == FollowListType.FORUM_PROFILE_FOLLOWERS) {
                // Follower lists change only followerCount and return before updateTitle; any
                // other list type changes no counter and skips the title refresh.
                fragment.followerCount--;
                return;
            } else {
                return;
            }
        } else {
            fragment.followUser(user);
            if (fragment.listType == FollowListType.FORUM_PROFILE_FOLLOWING
                    || fragment.listType == FollowListType.AUID_PROFILE_FOLLOWING) {
                // Following again undoes an earlier unfollow: unfollowedCount steps back toward
                // zero and never goes negative, so 1 becomes 0 and 0 stays 0.
                if (fragment.unfollowedCount <= 0) {
                    fragment.unfollowedCount = 0;
                } else {
                    fragment.unfollowedCount--;
                }
                fragment.followCount++;
            } else if (fragment.listType == FollowListType.AUID_PROFILE_FOLLOWERS
                    || fragment.listType == FollowListType.FORUM_PROFILE_FOLLOWERS) {
                fragment.followerCount++;
                return;
            } else {
                return;
            }
        }
        fragment.updateTitle();
    }

    @Override
    public void onAvatarClick(UserBean user, View view, int position) {
        // A user with neither a forum id nor an account id has no profile to open, so the tap is
        // ignored.
        if (user.getFuid() == 0 && user.getAuid() == 0) return;

        OpenForumProfileBuilder builder;
        if (fragment.listType == FollowListType.LIKES_LIST
                || fragment.listType == FollowListType.FORUM_PROFILE_FOLLOWERS
                || fragment.listType == FollowListType.FORUM_PROFILE_FOLLOWING) {
            if (fragment.listType==FollowListType.LIKES_LIST){
                TapatalkTracker.getInstance().trackKeyValue("Discussion Liker/Thanker list View : AvatarUsername",
                        "ListType", fragment.listType == FollowListType.LIKES_LIST ? "Like":"Thank");
            }
            builder = new OpenForumProfileBuilder(fragment.activity, user.getFid());
        } else {
            // In group display, a user whose fid is 0 gets the public profile; otherwise the
            // isTapaUser flag decides.
            boolean openTapatalkProfile = fragment.showAsGroup ? user.getFid() == 0 : user.isTapaUser();
            if (openTapatalkProfile) {
                PublicProfilesActivity.startForResult(fragment.activity, String.valueOf(user.getAuid()), "data_from_follow_list", 1);
                return;
            }
            builder = new OpenForumProfileBuilder(fragment.activity, user.getFid());
        }
        builder.setUserName(user.getForumUsername());
        builder.setUserId(String.valueOf(user.getFuid()));
        builder.setSearchName(user.getForumAvatarUrl());
        builder.setShowHeader(true);
        // Request code 2 marks forum-profile results, apart from the public-profile launch above,
        // which uses 1.
        builder.setRequestCode(2);
        builder.launch();
    }
}
