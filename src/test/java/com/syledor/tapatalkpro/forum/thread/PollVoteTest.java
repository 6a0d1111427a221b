/*
 * Opens the seeded poll from its topic's poll bar as demo and drives the poll screen under
 * Robolectric, with a screen 1200dp high. One test ticks an option, submits it from the toolbar
 * and waits for the success toast and the reloaded count. The other test changes the seeded
 * topic's pollLength on the server's data by reflection before it opens the poll, then checks that
 * the poll tip starts with the open-state text.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voting in a topic's poll on the poll screen, opened from the thread's poll bar, against the forum
 * stand-in's seeded poll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PollVoteTest {

    /** The seeded poll's screen, opened from its thread's poll bar as demo. */
    private static Activity openPoll() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity talk = ForumHomeTest.clickRow(home, "Talk");
        // Rows are matched on their exact text, so the title must include the characters the row
        // shows before it: an object replacement character and two non-breaking spaces.
        Activity thread = ForumHomeTest.clickRow(talk, "\uFFFC\u00a0\u00a0Which colour?");
        ForumHomeTest.waitFor(thread, "Vote for the colour of the new theme.");
        View bar = thread.findViewById(R.id.thread_poll_bar);
        // performClick works on a hidden view too, so this visibility check is what proves that
        // the thread really offers the poll bar.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        Activity poll = AppStart.show(shadowOf(thread).getNextStartedActivity());
        ForumHomeTest.waitFor(poll, "Green");
        return poll;
    }

    @Test
    public void voteIsCountedAndShown() throws Exception {
        Activity poll = openPoll();
        View row = ForumHomeTest.find(poll.getWindow().getDecorView(), "Green");
        ((View) row.getParent()).findViewById(R.id.check).performClick();
        // Idling lets the ticked option take effect before submit is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = poll.findViewById(R.id.toolbar);
        // The submit control is the action view of toolbar item 0, so it is clicked directly
        // rather than through the menu.
        toolbar.getMenu().findItem(0).getActionView().performClick();
        // The result of this wait is not asserted; the assertEquals that follows reports the
        // actual toast text if the toast never matches.
        TestSupport.idleUntil(() -> poll.getString(R.string.poll_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(poll.getString(R.string.poll_success), ShadowToast.getTextOfLatestToast());
        // the poll is loaded again and shows the vote
        ForumHomeTest.waitFor(poll, "1 (100%)");
    }

    /** A poll with a run length is open until the topic's start plus that length. */
    @Test
    public void pollWithRunLengthIsOpen() throws Exception {
        // The topic is changed while the test holds the monitor of the server's data object,
        // reached through FeedGalleryActivityTest.get. Every topic titled "Which colour?" gets the
        // new length.
        Object data = FeedGalleryActivityTest.get(TestSupport.servers().forum, "data");
        synchronized (data) {
            for (Object topic : ((Map<?, ?>) FeedGalleryActivityTest.get(data, "topics")).values()) {
                if ("Which colour?".equals(FeedGalleryActivityTest.get(topic, "title"))) {
                    Field length = topic.getClass().getDeclaredField("pollLength");
                    length.setAccessible(true);
                    // 7 * 86400 = 604800 seconds, one week. The poll tip is then expected to begin
                    // with the open-poll text.
                    length.set(topic, 7 * 86400);
                }
            }
        }
        Activity poll = openPoll();
        String state = String.valueOf(((TextView) poll.findViewById(R.id.poll_tip)).getText());
        assertTrue(state, state.startsWith(poll.getString(R.string.poll_open)));
    }
}
