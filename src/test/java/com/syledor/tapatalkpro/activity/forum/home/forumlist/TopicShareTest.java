/*
 * Shares a topic from its card menu in "Help" and checks the intent that gets started. It must be
 * a chooser wrapping a send intent whose subject is the topic title and whose text begins with the
 * forum's viewtopic link.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a topic's link from its card menu in a subforum: the share chooser gets the forum's link to the topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicShareTest {

    @Test
    public void shareSendsTopicLink() throws Exception {
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Help");
        TopicSubscribeTest.click(TopicSubscribeTest.cardMenu(help, "How do I change my avatar?"), "share");
        // peek leaves the intent queued, so getNextStartedActivity below can take it.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(help).peekNextStartedActivity() != null, 10000));

        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("How do I change my avatar?", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the text before the first CRLF is checked; what follows, and the topic id after
        // "t=", are not.
        String link = send.getStringExtra(Intent.EXTRA_TEXT).split("\r\n")[0];
        assertTrue(link, link.startsWith(TestSupport.servers().forumUrl + "/viewtopic.php?t="));
    }
}
