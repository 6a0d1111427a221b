package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * A forum's private message inbox on a screen of its own.
 */
public class PrivateMessageFragment extends PrivateMessageListFragment {

    public static PrivateMessageFragment newInstance(ForumStatus forumStatus) {
        PrivateMessageFragment fragment = new PrivateMessageFragment();
        fragment.isInbox = true;
        fragment.forumStatus = forumStatus;
        return fragment;
    }
}
