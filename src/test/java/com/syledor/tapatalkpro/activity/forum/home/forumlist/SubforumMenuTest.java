package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.syledor.tapatalkpro.activity.forum.newtopic.PollTest;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.feed.RecommendForumFollowTest;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.settings.AccountSettingsTest;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.ForumToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A subforum's own menu: following it (which follows the whole forum), muting and unmuting it,
 * marking it read, sharing it and unfollowing it; the forum stand-in keeps the subscription, the directory
 * the followed forum with the user's account on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubforumMenuTest {

    @Test
    public void followMuteMarkReadShareUnfollow() throws Exception {
        ObEntryActivityTest.guest(); // a new user who skipped sign-up, signed in on the forum as demo
        Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Talk");
        ForumHomeTest.waitFor(talk, "Off topic");
        ForumStatus status = ((ForumToolbarActivity) talk).getStatus();

        assertTrue(shadowOf(talk).clickMenuItem(1003));
        assertTrue(TestSupport.idleUntil(() -> subscribed(status).contains("Talk"), 10000));
        assertTrue(ForumRepository.loadForum(status.getId()).isFavorite());
        assertNotNull(item(talk, 1007));
        // the directory holds the forum with the user's account on it
        assertTrue(TestSupport.idleUntil(RecommendForumFollowTest::joinedOnlyStandinForum, 10000));
        assertTrue(AccountSettingsTest.serverUserInfo().contains("\"username\":\"demo\""));

        assertTrue(shadowOf(talk).clickMenuItem(1080));
        assertTrue(TestSupport.idleUntil(() -> item(talk, 1088) != null, 5000));
        assertTrue(shadowOf(talk).clickMenuItem(1088));
        assertTrue(TestSupport.idleUntil(() -> item(talk, 1080) != null, 5000));

        assertTrue(unread(status).contains("Which colour?"));
        assertTrue(shadowOf(talk).clickMenuItem(7002));
        assertEquals(talk.getString(R.string.mark_subforum_message, "Talk"), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.idleUntil(() -> !unread(status).contains("Which colour?"), 10000));

        assertTrue(shadowOf(talk).clickMenuItem(8009));
        assertTrue(TestSupport.idleUntil(() -> shadowOf(talk).peekNextStartedActivity() != null, 10000));
        Intent send = shadowOf(talk).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(TestSupport.servers().forumUrl));

        assertTrue(shadowOf(talk).clickMenuItem(1007));
        assertTrue(TestSupport.idleUntil(() -> !subscribed(status).contains("Talk"), 10000));
    }

    /** The toolbar's menu item with the id, after the menu is rebuilt; null when not there. */
    private static android.view.MenuItem item(Activity activity, int id) {
        activity.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        return menu.findItem(id);
    }

    /** The subforums the forum stand-in holds as subscribed for the user, one name a line. */
    private static String subscribed(ForumStatus status) throws Exception {
        return names(status, "get_subscribed_forum", "forums", "forum_name");
    }

    /** The topics the forum stand-in lists as unread for the user, one title a line. */
    private static String unread(ForumStatus status) throws Exception {
        return names(status, "get_unread_topic", "topics", "topic_title", 0, 19);
    }

    /** The names under key in the list the forum stand-in answers the call with. */
    private static String names(ForumStatus status, String method, String list, String key, Object... params) throws Exception {
        StringBuilder names = new StringBuilder();
        for (Object item : (Object[]) PollTest.call(status, method, params).get(list)) {
            names.append(new String((byte[]) ((HashMap) item).get(key))).append('\n');
        }
        return names.toString();
    }
}
