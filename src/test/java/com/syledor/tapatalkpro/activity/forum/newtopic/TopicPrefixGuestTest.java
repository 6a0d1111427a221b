/*
 * Drives the new-topic composer end to end against the test forum server, then reads the posted
 * topic back through get_thread. post opens the composer from a subforum screen and waits for the
 * prefix spinner with its three rows. It picks a row, fills an optional guest name, the subject
 * and the content, sends, and waits for the composer to finish. thread then fetches the topic
 * using the topic_id in the composer's result intent. The last test changes a shared server flag
 * mid-compose, so it restores the flag in a finally block.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New topics in a subforum with optional prefixes: a member's with and without a prefix, and a guest's under a name with one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TopicPrefixGuestTest {

    /** Opens the composer from the subforum's new-topic button, fills it, picks the prefix row and posts. */
    private static CreateTopicActivity post(Activity talk, String subject, int prefixRow, String guestName) throws Exception {
        // The tap only records the start request; AppStart.show builds the composer from the
        // captured intent, so these two steps must stay in this order.
        talk.findViewById(R.id.newtopic_fab).performClick();
        final CreateTopicActivity create = (CreateTopicActivity) AppStart.show(shadowOf(talk).getNextStartedActivity());
        final Spinner prefixes = create.findViewById(R.id.create_topic_prefix);
        // The spinner becomes visible only once the prefixes have loaded, so the count is checked
        // after this wait; row 0 sends no prefix and row 1 sends "Question", as the tests check.
        assertTrue(TestSupport.idleUntil(() -> prefixes.getVisibility() == View.VISIBLE, 10000));
        assertEquals(3, prefixes.getCount());
        prefixes.setSelection(prefixRow);
        // Idling the main looper lets any selection callback run before the text is filled and the
        // form is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // A null guestName means a signed-in member; for a guest, the name field must already be
        // shown before it is filled.
        if (guestName != null) {
            EditText name = create.findViewById(R.id.create_topic_guest_name);
            assertEquals(View.VISIBLE, name.getVisibility());
            name.setText(guestName);
        }
        ((EditText) create.findViewById(R.id.create_topic_subject)).setText(subject);
        ((EditText) create.findViewById(R.id.create_topic_content)).setText("Some words.");
        create.findViewById(R.id.newtopic_fab).performClick();
        // The composer finishes only after the server takes the topic, so once this returns the
        // result intent holds the topic_id that thread needs.
        assertTrue(TestSupport.idleUntil(create::isFinishing, 10000));
        return create;
    }

    /**
     * Answers may hold strings as raw bytes; a byte[] is turned into a String with the platform
     * charset, and anything else goes through String.valueOf, so null becomes "null".
     */
    private static String text(Object value) {
        return value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value);
    }

    /** The forum's get_thread answer for the topic the composer posted. */
    private static HashMap thread(CreateTopicActivity create) throws Exception {
        // Calls get_thread with the composer's ForumStatus and the new topic_id, passing 0 and 19
        // as the remaining arguments.
        return PollTest.call(create.getStatus(), "get_thread",
                shadowOf(create).getResultIntent().getStringExtra("topic_id"), 0, 19);
    }

    @Test
    public void memberPostsWithAndWithoutPrefix() throws Exception {
        final Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Talk");
        assertTrue(TestSupport.idleUntil(() -> talk.findViewById(R.id.newtopic_fab).isShown(), 10000));
        // Row 0 comes back as an empty prefix string rather than a missing key, because text(null)
        // would give "null" and fail the check.
        assertEquals("Question", text(thread(post(talk, "Where to start?", 1, null)).get("prefix")));
        assertEquals("", text(thread(post(talk, "Just saying hi", 0, null)).get("prefix")));
    }

    @Test
    public void guestPostsUnderName() throws Exception {
        // forum(null) opens the forum with no user signed in, so the composer shows the guest name
        // field.
        final Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum(null)), "Talk");
        // the forum takes guest topics, so a guest gets the new-topic button too
        assertTrue(TestSupport.idleUntil(() -> talk.findViewById(R.id.newtopic_fab).isShown(), 10000));
        CreateTopicActivity create = post(talk, "A visitor asks", 1, "Visitor");
        assertEquals("A visitor asks", text(thread(create).get("topic_title")));
        // the guest's chosen prefix is kept
        assertEquals("Question", text(thread(create).get("prefix")));
        // The first entry in posts is the new topic's opening post, and its author is the guest's
        // typed name.
        Object[] posts = (Object[]) thread(create).get("posts");
        assertEquals("Visitor", text(((HashMap) posts[0]).get("post_author_name")));
    }

    @Test
    public void guestTurnedAwayOnceForumTakesNoGuests() throws Exception {
        final Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum(null)), "Talk");
        assertTrue(TestSupport.idleUntil(() -> talk.findViewById(R.id.newtopic_fab).isShown(), 10000));
        // The composer is opened by hand instead of through post, because the flag must change
        // after the composer loads but before the form is sent.
        talk.findViewById(R.id.newtopic_fab).performClick();
        final CreateTopicActivity create = (CreateTopicActivity) AppStart.show(shadowOf(talk).getNextStartedActivity());
        assertTrue(TestSupport.idleUntil(() -> create.findViewById(R.id.create_topic_prefix).isShown(), 10000));
        // the forum stops taking guests while the composer is open
        TestSupport.servers().forum.guestOkay = false;
        try {
            ((EditText) create.findViewById(R.id.create_topic_guest_name)).setText("Visitor");
            ((EditText) create.findViewById(R.id.create_topic_subject)).setText("Turned away");
            ((EditText) create.findViewById(R.id.create_topic_content)).setText("Some words.");
            create.findViewById(R.id.newtopic_fab).performClick();
            // The refusal shows up only as a toast; the composer stays open and the server's topic
            // list gains nothing.
            assertTrue(TestSupport.idleUntil(() -> "Please log in".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(create.isFinishing());
            assertFalse(TestSupport.servers().forum.topicSummaries().toString().contains("Turned away"));
        } finally {
            // Restores the shared flag even when an assertion fails, so other tests still get a
            // forum that takes guests.
            TestSupport.servers().forum.guestOkay = true;
        }
    }
}
