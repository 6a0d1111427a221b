package com.syledor.tapatalkpro.directory.follow;

/**
 * The kind of user list a FollowListFragment shows. FollowListFragment.updateTitle picks the
 * title by ordinal: 0 and 2 followers, 1 and 3 following, 4 to 6 likers.
 */
public enum FollowListType {
    AUID_PROFILE_FOLLOWERS,
    AUID_PROFILE_FOLLOWING,
    FORUM_PROFILE_FOLLOWERS,
    FORUM_PROFILE_FOLLOWING,
    LIKES_LIST,
    BLOG_LIKER_LIST,
    CHAT_TEXT_LIKER_LIST
}
