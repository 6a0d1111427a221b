/*
 * Opens demo's question in Help from the forum home and checks the thread screen: its posts, the
 * toolbar menu's subscribe and search actions, the author link to a profile, and paging. Toolbar
 * items are reached through menu(), which waits because the menu may not hold an item right away.
 * openLongThread creates a 23-post topic directly on the server through PollTest.call and opens it
 * with OpenThreadBuilder. scrollToEnd gives the list time to request more pages, so the paging
 * tests can compare how many posts each open mode ends up with.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicSubscribeTest;
import com.syledor.tapatalkpro.activity.forum.newtopic.PollTest;
import com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.forum.search.ForumSearchActivity;
import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a thread opened from a subforum's topic list, and the thread screen's menu and author links. */
@RunWith(RobolectricTestRunner.class)
public class ThreadTest {

    /** Demo's question in Help, opened from the forum home and shown. */
    private static ThreadActivity openQuestion() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity help = ForumHomeTest.clickRow(home, "Help");
        Activity thread = ForumHomeTest.clickRow(help, "How do I change my avatar?");
        assertEquals(ThreadActivity.class, thread.getClass());
        ForumHomeTest.waitFor(thread, "Where is the setting?");
        return (ThreadActivity) thread;
    }

    /** Taps the item of the thread's toolbar menu once the menu offers it. */
    private static void menu(Activity thread, int item) throws Exception {
        Toolbar bar = thread.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when no item handles the id, and the assertion
        // then fails.
        assertTrue(TestSupport.idleUntil(() -> bar.getMenu().findItem(item) != null, 10000));
        assertTrue(bar.getMenu().performIdentifierAction(item, 0));
    }

    @Test
    public void topicOpensItsPosts() throws Exception {
        openQuestion();
    }

    @Test
    public void topicMenuSubscribes() throws Exception {
        ThreadActivity thread = openQuestion();
        menu(thread, 2);
        TopicSubscribeTest.click((AlertDialog) ShadowAlertDialog.getLatestDialog(), "subscirbe");
        // The subscription is checked on the server rather than on screen: get_subscribed_topic,
        // called with 0 and 19, must list exactly one topic.
        assertTrue(TestSupport.idleUntil(() -> ((Object[]) PollTest.call(thread.getStatus(), "get_subscribed_topic", 0, 19)
                .get("topics")).length == 1, 10000));
        // the menu now offers to unsubscribe
        menu(thread, 2);
        // Opening the same menu item again must now show "unsubscribe" as the first entry.
        assertTrue(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter().getItem(0).equals("unsubscribe"));
    }

    @Test
    public void searchFindsPostOfThread() throws Exception {
        ThreadActivity thread = openQuestion();
        menu(thread, 1);
        // Search opened from a thread must go to ForumSearchActivity with the thread channel,
        // whereas search from a subforum's menu sends channel_subforum.
        Intent sent = shadowOf(thread).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("channel_thread", sent.getStringExtra("extra_channel"));
        Activity search = AppStart.show(sent);
        ForumSearchTest.submit(search, "picture");
        ForumHomeTest.waitFor(search, "Open your profile and tap the picture.");
    }

    @Test
    public void authorOpensProfile() throws Exception {
        ThreadActivity thread = openQuestion();
        // The first shown "admin" text in the post list is clicked. It must start
        // ProfilesActivity, which must then show the member-since label and the name.
        ForumHomeTest.find(thread.findViewById(R.id.recyclerview), "admin").performClick();
        Activity profile = AppStart.show(shadowOf(thread).getNextStartedActivity());
        assertEquals(ProfilesActivity.class, profile.getClass());
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));
        ForumHomeTest.waitFor(profile, "admin");
    }

    /** A new topic of demo's in Help with 22 replies (23 posts, the last page holds the 21st to the 23rd), opened at the open mode. */
    private static ThreadActivity openLongThread(int openMode) throws Exception {
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Help");
        ForumStatus status = ((ForumToolbarActivity) help).getStatus();
        String helpId = ((Subforum) help.getIntent().getSerializableExtra("subforum")).getSubforumId();
        // The topic is created under the Help subforum's id, taken from the intent's subforum
        // extra, with its title and body sent as bytes.
        String topicId = (String) PollTest.call(status, "new_topic", helpId, "A long thread".getBytes(), "First post".getBytes()).get("topic_id");
        // Each reply call returns before the next one is made, so all 23 posts (the first post
        // plus 22 replies) are on the server before the thread opens.
        for (int i = 1; i <= 22; i++) {
            PollTest.call(status, "reply_post", "", topicId, "", "Reply " + i);
        }
        new OpenThreadBuilder(help, 1, openMode).setForum(ForumHomeTest.forum("demo")).start();
        // The new topic's id is put on the captured intent before it is shown, so the thread loads
        // that topic.
        return (ThreadActivity) AppStart.show(shadowOf(help).getNextStartedActivity().putExtra("topic_id", topicId));
    }

    /** Scrolls the thread's list to its end and lets any page it asks for come in. */
    private static RecyclerView scrollToEnd(Activity thread) throws Exception {
        RecyclerView list = thread.findViewById(R.id.recyclerview);
        // Scrolling to the last adapter item brings the list to its end, where the thread can ask
        // for further posts.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The condition is never true, so this always waits the full 2000 and its result is
        // ignored; it works only as a timed wait for a page request to finish.
        TestSupport.idleUntil(() -> false, 2000);
        return list;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        ThreadActivity thread = openLongThread(1);
        ForumHomeTest.waitFor(thread, "First post");
        // Mode 1 opens at "First post". After one scroll to the end all 23 posts are in the
        // adapter, which means the next page was loaded.
        assertEquals(23, scrollToEnd(thread).getAdapter().getItemCount());
    }

    @Test
    public void lastPostStartShowsTheLastPageOnly() throws Exception {
        // Mode 7 opens on the page that ends with "Reply 22". The adapter holds 3 items, posts 21
        // to 23 (Reply 20 to Reply 22), and scrolling adds nothing.
        ThreadActivity thread = openLongThread(7);
        ForumHomeTest.waitFor(thread, "Reply 22");
        // the last page is the end of the thread: nothing more to load after it
        assertEquals(3, scrollToEnd(thread).getAdapter().getItemCount());
    }
}
