package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.WelcomeMessage;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.directory.feed.view.vm.FollowFeedVM;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers for a forum's stored subforums and for ordering the user's forum list.
 */
public class SubforumConverter {

    /**
     * Deletes the subforums stored for the forum (when the forum is removed from the account).
     */
    public static void removeSubforums(int forumId) {
        DaoManager.getInstance().deleteSubforums(String.valueOf(forumId));
    }

    /** Same as {@link #removeSubforums(int)}. */
    public static void removeForum(int forumId) {
        removeSubforums(forumId);
    }

    /**
     * The stored copy of a subforum of the forum, which carries the user's subscription state;
     * a subforum not stored yet is returned as given, tagged with the forum id.
     */
    public static Subforum convert(String forumId, Subforum subforum) {
        Subforum stored = DaoManager.getInstance().getSubforum(forumId, subforum.getSubforumId());
        if (stored != null) {
            return stored;
        }
        if (StringUtils.isEmpty(subforum.getTapatalkForumId())) {
            subforum.setTapatalkForumId(forumId);
        }
        return subforum;
    }

    /**
     * The subforum an ad is placed in, as the one-item list AdPlacementManager takes; the stored
     * copy (with its name) when there is one.
     */
    public static ArrayList<Subforum> toAdSubforums(Integer forumId, String subforumId) {
        ArrayList<Subforum> subforums = new ArrayList<>();
        if (StringUtils.isEmpty(subforumId)) {
            return subforums;
        }
        Subforum subforum = DaoManager.getInstance().getSubforum(String.valueOf(forumId), subforumId);
        if (subforum == null) {
            subforum = new Subforum();
            subforum.setSubforumId(subforumId);
            subforum.setTapatalkForumId(String.valueOf(forumId));
        }
        subforums.add(subforum);
        return subforums;
    }

    /**
     * Records that a feed card came into view once the list stopped scrolling.
     */
    public static void trackVisible(Context context, Object item) {
        String feedType = null;
        if (item instanceof Topic) {
            feedType = ((Topic) item).getFeedType();
        } else if (item instanceof FeedRecommendDataModel) {
            feedType = ((FeedRecommendDataModel) item).getFeedType();
        } else if (item instanceof FollowFeedVM) {
            feedType = ((FollowFeedVM) item).feedType;
        }
        if (!StringUtils.isEmpty(feedType)) {
            TapatalkTracker.getInstance().trackFeedCardView(feedType, "View");
        }
    }

    /**
     * Sorts forums the way the forum list query orders them: "name" by name, "visited" most
     * visited first, "recent" last visited first, anything else ("list_order") by list order,
     * highest first.
     */
    public static void sortForums(List<TapatalkForum> forums, String orderBy) {
        if (forums == null) {
            return;
        }
        Comparator<TapatalkForum> comparator;
        if ("name".equals(orderBy)) {
            comparator = new Comparator<TapatalkForum>() {
                @Override
                public int compare(TapatalkForum a, TapatalkForum b) {
                    return String.CASE_INSENSITIVE_ORDER.compare(nonNull(a.getName()), nonNull(b.getName()));
                }
            };
        } else if ("visited".equals(orderBy)) {
            comparator = new Comparator<TapatalkForum>() {
                @Override
                public int compare(TapatalkForum a, TapatalkForum b) {
                    return Integer.compare(counts(b), counts(a));
                }
            };
        } else if ("recent".equals(orderBy)) {
            comparator = new Comparator<TapatalkForum>() {
                @Override
                public int compare(TapatalkForum a, TapatalkForum b) {
                    return Long.compare(b.getLastVisitTimestamp(), a.getLastVisitTimestamp());
                }
            };
        } else {
            comparator = new Comparator<TapatalkForum>() {
                @Override
                public int compare(TapatalkForum a, TapatalkForum b) {
                    return Long.compare(b.getListOrder(), a.getListOrder());
                }
            };
        }
        Collections.sort(forums, comparator);
    }

    /** Same as {@link #sortForums(List, String)}. */
    public static void sortAccounts(List<TapatalkForum> forums, String orderBy) {
        sortForums(forums, orderBy);
    }

    /**
     * Sorts list entries (e.g. interest tags) by list order, highest first.
     */
    @SuppressWarnings("unchecked")
    public static void sortTags(List<? extends ForumListItem> items) {
        if (items == null) {
            return;
        }
        Collections.sort(items, new Comparator<ForumListItem>() {
            @Override
            public int compare(ForumListItem a, ForumListItem b) {
                return Long.compare(b.getListOrder(), a.getListOrder());
            }
        });
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static int counts(TapatalkForum forum) {
        return forum.getVisitCounts() == null ? 0 : forum.getVisitCounts();
    }

    /**
     * Makes the links of a welcome message's built views open when tapped, once the message is
     * shown.
     */
    public static void convert(Activity activity, WelcomeMessage message) {
        if (activity == null || message == null || message.getContentLayout() == null) {
            return;
        }
        LinearLayout layout = message.getContentLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
