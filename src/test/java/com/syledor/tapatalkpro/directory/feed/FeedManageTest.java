/*
 * Seeds a subscription for user demo on one topic and one subforum in the forum server's data,
 * opens the home feed and removes both through each card's more menu. record finds a record in one
 * of the server's data maps, and subscribers reads that record's subscriber collection. pick finds
 * a card by title, checks its feed type, brings it on screen and clicks the menu's second item.
 * Both subscriptions are added before the home screen opens, and the test then waits for both
 * cards.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.Topic;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collection;
import java.util.Map;

import static com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest.get;
import static com.syledor.tapatalkpro.directory.feed.HomeFeedTest.cardOf;
import static com.syledor.tapatalkpro.directory.feed.HomeFeedTest.feedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more menu of home feed cards "demo" sees for a subscribed topic and a subscribed subforum: unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class FeedManageTest {

    /**
     * Signs demo in before each test and out after it, so the feed loads for a signed-in session.
     */
    @Rule
    public final TestRule signedIn = HomeFeedTest.signedIn();

    /** The forum stand-in's record named by the field value (a topic by title, a subforum by name). */
    private static Object record(String map, String field, String value) throws Exception {
        // Only the values of the named map, such as "topics", are searched, and each is compared
        // on the given field.
        for (Object o : ((Map<?, ?>) get(get(TestSupport.servers().forum, "data"), map)).values()) {
            if (value.equals(get(o, field))) return o;
        }
        // Null means no record matched the value.
        return null;
    }

    /** The subscribers of the stand-in's topic or subforum. */
    @SuppressWarnings("unchecked")
    private static Collection<Integer> subscribers(Object record) throws Exception {
        // The cast is unchecked; the ids added to this collection below are Integer values.
        return (Collection<Integer>) get(record, "subscribers");
    }

    /** Opens the card's more menu, checks it offers the action second, and picks it. */
    private static void pick(final RecyclerView list, String title, String feedType, String action) throws Exception {
        // cardOf gives -1 for a missing title, and get(-1) on the next line would then throw.
        final int position = cardOf(list, title);
        // Confirms the card's feed type, for example "subscribe_topic", before acting on it.
        assertEquals(feedType, ((Topic) ((FeedCardAdapter) list.getAdapter()).getItems().get(position)).getFeedType());
        list.scrollToPosition(position);
        // A view holder exists only after the list lays the item out following the scroll; the
        // wait gives up after 5000 ms.
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        // Cards carry the more icon under one of two ids, and whichever this card has is clicked.
        View more = card.findViewById(R.id.card_header_layout_moreicon);
        (more != null ? more : card.findViewById(R.id.home_card_header_layout_moreicon)).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 is the menu's second entry; checking its text first makes a reordered menu fail
        // here instead of triggering another action.
        assertEquals(action, menu.getListView().getAdapter().getItem(1));
        shadowOf(menu).clickOnItem(1);
    }

    @Test
    public void unsubscribeTopicAndSubforumFromCards() throws Exception {
        Object hello = record("topics", "title", "Hello everyone");
        Object help = record("forums", "name", "Help");
        int demo = (Integer) get(record("users", "name", "demo"), "id");
        // Both additions are made while holding the monitor of the server's data object.
        synchronized (get(TestSupport.servers().forum, "data")) {
            subscribers(hello).add(demo);
            subscribers(help).add(demo);
        }
        final Activity home = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), AccountEntryActivity.class));
        final RecyclerView list = feedList(home.getWindow().getDecorView());
        // The second title is a topic card from the subscribed subforum, whose feed type is
        // checked as "subscribe_forum" below.
        assertTrue(TestSupport.idleUntil(() -> cardOf(list, "Hello everyone") >= 0
                && cardOf(list, "How do I change my avatar?") >= 0, 15000));

        pick(list, "Hello everyone", "subscribe_topic", "un_subscribe_topic");
        // The topic card is gone at once, checked without waiting, while the server's removal of
        // the subscription is polled.
        assertEquals(-1, cardOf(list, "Hello everyone"));
        assertTrue(TestSupport.idleUntil(() -> !subscribers(hello).contains(demo), 10000));

        pick(list, "How do I change my avatar?", "subscribe_forum", "un_subscribe_subforum");
        assertTrue(TestSupport.idleUntil(() -> !subscribers(help).contains(demo), 10000));
    }
}
