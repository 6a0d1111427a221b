/*
 * Opens subforums from a forum home and checks what their topic lists show. It covers the News
 * subforum's own topics, topics posted straight to the forum through PollTest.answer and shown
 * after a menu refresh, the pull-to-refresh scroll check, and a screen that closes when its forum
 * cannot load. The posting tests take the subforum id from the screen's "subforum" extra, so posts
 * land in the list being shown. They then call refresh, because the list's first load ran before
 * those topics existed. TopicPagesTest reuses refresh.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.newtopic.PollTest;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.ForumToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing from a forum's home: the browse tab's subforum opens its topic list, announcements and sticky first. */
@RunWith(RobolectricTestRunner.class)
public class SubForumTest {

    /** Taps Refresh once the list's first load is over: the list drops a refresh asked for while it loads. */
    static void refresh(Activity talk) throws Exception {
        // The list fragment sits in the fl_content container; the cast fails if another fragment
        // is there.
        SubforumFragment list = (SubforumFragment) ((FragmentActivity) talk).getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Waits up to 10 seconds until the fragment is not loading and its adapter holds at least
        // one Topic, and fails the test otherwise.
        assertTrue(TestSupport.idleUntil(() -> !list.loading && list.adapter.getItems().stream().anyMatch(item -> item instanceof Topic), 10000));
        assertTrue(shadowOf(talk).clickMenuItem(1008));
    }

    @Test
    public void browseOpensSubforumTopics() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        // For an open subforum row, clickRow returns the screen it started.
        Activity news = ForumHomeTest.clickRow(home, "News");
        assertEquals(SubForumActivity.class, news.getClass());
        ForumHomeTest.waitFor(news, "Welcome to the board");
        ForumHomeTest.waitFor(news, "Board rules");
    }

    @Test
    public void pollTopicWithPercentInTitleIsListed() throws Exception {
        Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Talk");
        ForumStatus status = ((ForumToolbarActivity) talk).getStatus();
        // The id comes from the Serializable "subforum" extra on the intent that opened this
        // screen, so the new topic goes to this very list.
        String talkId = ((Subforum) talk.getIntent().getSerializableExtra("subforum")).getSubforumId();
        HashMap<String, Object> poll = new HashMap<>();
        // Text values go in as byte arrays, the same form the forum's answers carry text in
        // elsewhere in these tests.
        poll.put("poll_title", "Going?".getBytes());
        poll.put("poll_options", new Object[]{"Yes".getBytes(), "No".getBytes()});
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("poll", poll);
        // The '%' in the title must reach the listed row unchanged, as the expected text below
        // requires.
        assertTrue(PollTest.answer(status, "new_topic", talkId, "Sale: 50% off".getBytes(), "Vote".getBytes(),
                "", new Object[0], "", extra).isSuccess());
        // the refreshed list shows the poll icon in front of the title
        refresh(talk);
        // Expected text is the title preceded by U+FFFC, the object replacement character an
        // inline image span occupies, and two no-break spaces.
        ForumHomeTest.waitFor(talk, "\uFFFC\u00A0\u00A0Sale: 50% off");
    }

    @Test
    public void thumbsUpSmileyInTopicTextShowsAsEmoji() throws Exception {
        Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Talk");
        ForumStatus status = ((ForumToolbarActivity) talk).getStatus();
        String talkId = ((Subforum) talk.getIntent().getSerializableExtra("subforum")).getSubforumId();
        assertTrue(PollTest.answer(status, "new_topic", talkId, "New chairs".getBytes(),
                "They arrived (y) and fit well".getBytes()).isSuccess());
        // the stand-in is a XenForo forum, whose (y) is the thumbs-up
        refresh(talk);
        ForumHomeTest.waitFor(talk, "They arrived \uD83D\uDC4D and fit well");
    }

    @Test
    public void pullOnScrolledListScrollsInsteadOfRefreshing() throws Exception {
        Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Talk");
        ForumStatus status = ((ForumToolbarActivity) talk).getStatus();
        String talkId = ((Subforum) talk.getIntent().getSerializableExtra("subforum")).getSubforumId();
        // Twelve extra topics give the list enough rows to be scrolled by 200 pixels below.
        for (int i = 1; i <= 12; i++) {
            assertTrue(PollTest.answer(status, "new_topic", talkId, ("Topic " + i).getBytes(), "Text".getBytes()).isSuccess());
        }
        refresh(talk);
        // Topic 12 was posted last, so seeing it shows the refreshed page includes the new posts.
        ForumHomeTest.waitFor(talk, "Topic 12");
        RecyclerView list = talk.findViewById(R.id.topiclist);
        list.scrollBy(0, 200);
        // Draining the looper lets the scroll's layout pass run before the scroll position is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Direction -1 means toward the top; true means the first row is no longer fully at the
        // top.
        assertTrue(list.canScrollVertically(-1));
        // the list is not at its top, so a pull scrolls it up rather than refreshing
        assertTrue(((MultiSwipeRefreshLayout) talk.findViewById(R.id.swipe_refresh_layout)).canChildScrollUp());
    }

    @Test
    public void subforumWhoseForumFailsToLoadClosesWithMessage() throws Exception {
        SubForumActivity talk = (SubForumActivity) ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Talk");
        // Waiting for "Talk" makes sure the screen is up before its fragment is replaced.
        ForumHomeTest.waitFor(talk, "Talk");
        // Puts in a list built for the same subforum but bound to an unreachable forum, so its
        // load fails.
        talk.showFragment(SubforumFragment.newInstance((Subforum) talk.getIntent().getSerializableExtra("subforum"), ForumHomeTest.unreachableForum()));
        // the screen it opened on can show nothing, so it closes and says why
        assertTrue(TestSupport.idleUntil(talk::isFinishing, 10000));
        // The toast text doubles as the failure message; it must name the get_config call.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("get_config"));
    }
}
