/*
 * A guest who skipped onboarding opens the home feed, finds the recommended-forums card and
 * follows its first forum. The test then checks, in order, the local forum ids, the follow button,
 * the directory's record of the user's forums, the feed's GROUPS card and a refreshed feed.
 * joinedOnlyStandinForum asks the directory's user info endpoint using the session's au_id and
 * token. signOut clears the session preferences after each test so no signed-in user carries over.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.action.directory.FeedLoader;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static com.syledor.tapatalkpro.directory.feed.DismissFeedCardTest.card;
import static com.syledor.tapatalkpro.directory.feed.HomeFeedTest.feedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user who skipped sign-up follows the forum the home feed recommends. */
@RunWith(RobolectricTestRunner.class)
public class RecommendForumFollowTest {

    @After
    public void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Reloading after the clear makes the session singleton read the emptied preferences;
        // without it the signed-in user would stay in memory for the next test in this process.
        UserSession.getInstance().load();
    }

    /** Whether the directory holds the stand-in forum (id 1) as the signed-in user's only forum. */
    public static boolean joinedOnlyStandinForum() throws Exception {
        UserSession session = UserSession.getInstance();
        // The au_id goes both into the path and into the query, along with the session token.
        URL info = new URL(TestSupport.servers().directoryUrl + "/api/user/info/" + session.getAuId()
                + "?au_id=" + session.getAuId() + "&token=" + session.getToken());
        // try-with-resources closes the stream even when parsing throws.
        try (InputStream in = info.openStream()) {
            JSONArray forums = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("forums");
            // True only for exactly one forum whose id is 1; no forums, two forums or another id
            // all give false.
            return forums.length() == 1 && forums.getJSONObject(0).getInt("id") == 1;
        }
    }

    @Test
    public void followRecommendedForumFromFeed() throws Exception {
        // guest() returns the welcome screen after its skip button signed in a guest; that screen
        // has already started the next activity.
        Activity entry = ObEntryActivityTest.guest();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(AccountEntryActivity.class.getName(), next.getComponent().getClassName());
        final Activity home = AppStart.show(next);

        // the feed of a user who follows no forum recommends the directory's forum
        final RecyclerView list = feedList(home.getWindow().getDecorView());
        // card gives a non-negative position once a "recommend_forums" card is in the adapter.
        assertTrue(TestSupport.idleUntil(() -> card(list, "recommend_forums") >= 0, 15000));
        final int position = card(list, "recommend_forums");
        list.scrollToPosition(position);
        // Needs both the outer holder and at least one row in the card's inner list; the wait's
        // result is not asserted.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null
                && ((RecyclerView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.layout_recommend_card_view_recyclerview)).getChildCount() > 0, 5000);
        // Child 0 of the inner list is the first recommended forum's row.
        View row = ((RecyclerView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.layout_recommend_card_view_recyclerview)).getChildAt(0);
        final FollowButton follow = row.findViewById(R.id.follow_icon);
        // These two preconditions show that the changes checked after the click come from the
        // click.
        assertFalse(new ForumManager().getForumIds(home).contains("1"));
        assertFalse(follow.isFollowing());

        // follow keeps the forum among the user's forums and the button shows it followed
        follow.performClick();
        // ForumManager holds forum ids as strings, hence "1" rather than 1.
        assertTrue(TestSupport.idleUntil(() -> new ForumManager().getForumIds(home).contains("1"), 10000));
        assertTrue(TestSupport.idleUntil(follow::isFollowing, 10000));

        // the directory keeps it among the user's forums
        assertTrue(TestSupport.idleUntil(() -> joinedOnlyStandinForum(), 10000));

        // the feed's GROUPS card shows it at once, without a refresh
        final int groups = ((FeedCardAdapter) list.getAdapter()).getItems().indexOf(new FeedLoader.ForumsCard());
        // indexOf compares a new ForumsCard by equals, so it finds whichever item equals it, or
        // -1.
        list.scrollToPosition(groups);
        // texts gathers the item's shown texts into the given list, which must contain the
        // followed forum's name.
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(groups) != null && AppStart.texts(
                list.findViewHolderForAdapterPosition(groups).itemView, new ArrayList<String>()).contains("Stand-in forum"), 10000));

        // pulled to refresh, the feed brings the followed forum's topics
        DismissFeedCardTest.feedPage((FragmentActivity) home).onRefresh();
        // After the refresh the feed must hold a card for a topic of the followed forum.
        assertTrue(TestSupport.idleUntil(() -> HomeFeedTest.cardOf(list, "Hello everyone") >= 0, 15000));
    }
}
