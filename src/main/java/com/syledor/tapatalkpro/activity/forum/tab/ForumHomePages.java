/*
 * Maps a tab id to a new fragment for that tab of the forum home, and builds the tab list with
 * names synced to the forum's rebranding. Ids without a page here yield null.
 */
package com.syledor.tapatalkpro.activity.forum.tab;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.syledor.tapatalkpro.activity.forum.feed.ForumFeedFragment;
import com.syledor.tapatalkpro.activity.forum.subforum.ForumBrowseFragment;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.feedlist.ForumDiscussionFragment;
import com.syledor.tapatalkpro.feedlist.TopicListFragment;
import com.syledor.tapatalkpro.forum.home.people.PeopleOnlineFragment;
import com.syledor.tapatalkpro.forumhome.ForumMessageFragment;
import com.syledor.tapatalkpro.forumhome.NotificationFragment;
import com.syledor.tapatalkpro.forumhome.SubscribeTopicFragment;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * The page of each tab of a forum's home, by tab id; null for a tab with no page here.
 */
public class ForumHomePages implements SlidingMenuActivity.PageFactory {

    @Override
    public ArrayList<CustomizationTabBean> rebrandedTabs(Context context, ForumStatus forumStatus) {
        // Names are synced before getTabs, so the returned tabs carry the rebranded names.
        CustomizationTabManager manager = new CustomizationTabManager(context, forumStatus);
        manager.syncTabNamesWithRebranding();
        return manager.getTabs();
    }

    @Override
    public Fragment createPage(int tabId, ForumStatus forumStatus) {
        switch (tabId) {
            case SlidingMenuActivity.TAB_BROWSE:
                return ForumBrowseFragment.newInstance();
            case SlidingMenuActivity.TAB_TOPICS:
                return new ForumDiscussionFragment();
            case SlidingMenuActivity.TAB_UNREAD:
                // TopicListFragment takes a list type name and a number, given here for each of
                // three topic lists.
                return TopicListFragment.newInstance("unread", 1013);
            case 1014:
                return TopicListFragment.newInstance("participated", 1014);
            case 1016:
                return TopicListFragment.newInstance("latest", 1016);
            case SlidingMenuActivity.TAB_SUBSCRIBED:
                return SubscribeTopicFragment.newInstance();
            case SlidingMenuActivity.TAB_NOTIFICATIONS:
                // Only the notifications and people pages receive forumStatus directly.
                return NotificationFragment.newInstance(1094, forumStatus);
            case SlidingMenuActivity.TAB_MESSAGES:
                // A new fragment is made on every call; nothing is cached.
                return new ForumMessageFragment();
            case SlidingMenuActivity.TAB_PEOPLE:
                return PeopleOnlineFragment.newInstance(forumStatus);
            case 2002:
                return ForumFeedFragment.newInstance();
            // Callers must handle null for an unknown tab id.
            default:
                return null;
        }
    }
}
