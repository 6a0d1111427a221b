/*
 * Marks an unread topic read through its card menu in "Talk". It then asks the forum directly, not
 * the screen, whether the topic's title has left the unread list. unread calls get_unread_topic
 * through PollTest.call and joins the titles one per line, so contains tests whether a title is
 * listed. The card menu is opened and clicked with TopicSubscribeTest's helpers.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;

import com.syledor.tapatalkpro.activity.forum.newtopic.PollTest;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.ForumToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertTrue;

/** Marking an unread topic read from its card menu in a subforum; the forum no longer lists it as unread. */
@RunWith(RobolectricTestRunner.class)
public class TopicReadTest {

    @Test
    public void markReadLeavesUnreadList() throws Exception {
        Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Talk");
        ForumStatus status = ((ForumToolbarActivity) talk).getStatus();
        // Without the topic starting out unread, its absence at the end would prove nothing.
        assertTrue(unread(status).contains("Which colour?"));
        TopicSubscribeTest.click(TopicSubscribeTest.cardMenu(talk, "Vote for the colour of the new theme."), "markread");
        // Waiting for the toast shows the mark-read reply has come back before the forum is asked
        // again.
        assertTrue(TestSupport.idleUntil(() -> talk.getString(R.string.mark_read_topic_message).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(!unread(status).contains("Which colour?"));
    }

    /** The titles of the topics the forum stand-in lists as unread for the user. */
    private static String unread(ForumStatus status) throws Exception {
        StringBuilder titles = new StringBuilder();
        // Only the titles in this one answer, called with the arguments 0 and 19, are seen; each
        // is decoded from bytes with the default charset.
        for (Object topic : (Object[]) PollTest.call(status, "get_unread_topic", 0, 19).get("topics")) {
            titles.append(new String((byte[]) ((HashMap) topic).get("topic_title"))).append('\n');
        }
        return titles.toString();
    }
}
