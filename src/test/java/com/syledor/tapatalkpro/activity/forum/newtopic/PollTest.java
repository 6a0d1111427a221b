/*
 * Tests the composer's poll screen end to end. A poll is validated, saved and posted with a new
 * topic, then read back from the forum through the app's engine. Pressing back closes the poll
 * screen while its forum never answers. A draft saved under another id is not offered. The static
 * helpers composer, call, answer and text are also used by the other new-topic tests to open
 * demo's composer from News and to query the forum directly.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.poll.CreatePollActivity;
import com.syledor.tapatalkpro.forum.poll.PollDraftStore;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A poll made in the new-topic composer's poll screen goes out with the new topic and the forum holds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PollTest {

    @Test
    public void topicIsPostedWithPoll() throws Exception {
        final CreateTopicActivity create = composer();
        // the composer's menu offers the poll once the subforum says polls may be made there
        Toolbar bar = create.findViewById(R.id.toolbar);
        // The poll item (id 2) appears in the toolbar menu only once the subforum's answer has
        // arrived, so the test waits up to 10000 ms for it. performIdentifierAction returns true
        // only if the item was handled.
        assertTrue(TestSupport.idleUntil(() -> bar.getMenu().findItem(2) != null, 10000));
        assertTrue(bar.getMenu().performIdentifierAction(2, 0));
        Intent sent = shadowOf(create).getNextStartedActivity();
        assertEquals(CreatePollActivity.class.getName(), sent.getComponent().getClassName());
        Activity poll = AppStart.show(sent);

        // Saving checks the subject, then blank options, then the run length.
        shadowOf(poll).clickMenuItem(0);
        // With the subject empty, saving stops at the first check and shows only the subject
        // toast.
        assertEquals(poll.getString(R.string.poll_subject_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) poll.findViewById(R.id.poll_subject)).setText("Best day?");
        shadowOf(poll).clickMenuItem(0);
        assertEquals(poll.getString(R.string.poll_option_text_empty), ShadowToast.getTextOfLatestToast());
        ViewGroup rows = poll.findViewById(R.id.options_container);
        // On the h1200dp screen the second option row must be laid out inside the visible window,
        // so it can be typed into.
        assertTrue(rows.getChildAt(1).getGlobalVisibleRect(new Rect()));
        ((EditText) rows.getChildAt(0).findViewById(R.id.poll_option_text)).setText("Monday");
        ((EditText) rows.getChildAt(1).findViewById(R.id.poll_option_text)).setText("Friday");
        shadowOf(poll).clickMenuItem(0);
        // Both options are now filled, so saving fails on the third check: no run length has been
        // chosen.
        assertEquals(poll.getString(R.string.poll_option_length), ShadowToast.getTextOfLatestToast());
        poll.findViewById(R.id.run_poll_for).performClick();
        AlertDialog length = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks index 7 of the length list, which the assertion at the end ties to a run of 7
        // days.
        shadowOf(length).clickOnItem(7);
        length.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's positive-button callback store the chosen length before saving again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(poll).clickMenuItem(0);
        assertTrue(poll.isFinishing());
        // RESULT_OK is what hands the poll back to the composer for posting.
        assertEquals(Activity.RESULT_OK, shadowOf(poll).getResultCode());

        ((EditText) create.findViewById(R.id.create_topic_subject)).setText("Meetup day");
        ((EditText) create.findViewById(R.id.create_topic_content)).setText("Vote for the day.");
        create.findViewById(R.id.newtopic_fab).performClick();
        TestSupport.idleUntil(create::isFinishing, 10000);
        // The composer returns the new topic's id in its result intent under "topic_id".
        String topicId = shadowOf(create).getResultIntent().getStringExtra("topic_id");

        // Reads the thread straight from the forum through the engine rather than through the
        // screens, so the check covers what the server stored.
        HashMap thread = call(create.getStatus(), "get_thread", topicId, 0, 19);
        HashMap made = (HashMap) thread.get("poll");
        Object[] options = (Object[]) made.get("options");
        assertEquals("Monday", text(((HashMap) options[0]).get("option_text")));
        assertEquals("Friday", text(((HashMap) options[1]).get("option_text")));
        // the poll keeps its own title and runs for the chosen 7 days
        assertEquals("Best day?", text(made.get("title")));
        // 7 days × 86400 seconds per day = 604800 seconds.
        assertEquals(7 * 86400, made.get("length"));
    }

    @Test
    public void backWhileForumLoadsClosesPoll() throws Exception {
        // a forum whose status isn't loaded yet and that answers slowly: the poll screen waits for it
        try (ServerSocket slow = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            TapatalkForum forum = new TapatalkForum();
            forum.setId(7100);
            forum.setName("Slow board");
            forum.setUrl("http://127.0.0.1:" + slow.getLocalPort());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePollActivity.class);
            intent.putExtra("tapatalkforum", forum);
            // setup() takes the poll screen through create, start and resume while the forum's
            // status is still unloaded.
            CreatePollActivity poll = Robolectric.buildActivity(CreatePollActivity.class, intent).setup().get();
            // True means the back key was consumed; the screen must still finish as cancelled
            // without waiting for the forum.
            assertTrue(poll.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(poll.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(poll).getResultCode());
        }
    }

    @Test
    public void otherForumsDraftIsNotRestored() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        // a poll saved for a new topic in another forum, which was never posted
        new PollDraftStore(home, 7003).saveDraft("Lunch?", Arrays.asList("Pizza", "Soup"), 3, true);
        CreatePollActivity.start(home, 1, 1);
        Activity poll = AppStart.show(shadowOf(home).getNextStartedActivity());
        // this forum's poll starts blank, with its two option rows
        assertEquals("", ((EditText) poll.findViewById(R.id.poll_subject)).getText().toString());
        ViewGroup rows = poll.findViewById(R.id.options_container);
        // A blank poll starts with exactly two option rows.
        assertEquals(2, rows.getChildCount());
        assertEquals("", ((EditText) rows.getChildAt(0).findViewById(R.id.poll_option_text)).getText().toString());
    }

    public static String text(Object value) {
        // Forum values can arrive as byte arrays, which are decoded with the platform's default
        // charset. Anything else goes through String.valueOf, so null becomes "null".
        return value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value);
    }

    /** Demo's new-topic composer, opened from the News subforum's new-topic button. */
    public static CreateTopicActivity composer() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        // Opens demo's home, then the News subforum, and waits for one of its topics so the list
        // and its new-topic button are loaded.
        Activity news = ForumHomeTest.clickRow(home, "News");
        ForumHomeTest.waitFor(news, "Board rules");
        news.findViewById(R.id.newtopic_fab).performClick();
        // The button only records the composer intent; AppStart.show launches it.
        return (CreateTopicActivity) AppStart.show(shadowOf(news).getNextStartedActivity());
    }

    /** Sends one call through the app's engine and returns the forum's answer. */
    public static HashMap call(ForumStatus status, String method, Object... params) throws Exception {
        // Casts the engine's payload to a map, so a method whose answer isn't a map throws
        // ClassCastException here.
        return (HashMap) answer(status, method, params).getResponse();
    }

    /** Sends one call through the app's engine and returns the engine's response. */
    public static EngineResponse answer(ForumStatus status, String method, Object... params) throws Exception {
        // The callback fills this holder, and the caller polls it until it is set.
        AtomicReference<EngineResponse> answer = new AtomicReference<>();
        new TapatalkEngine(new AbstractEngineCallback<Object>() {
            @Override
            public void onResponse(EngineResponse<Object> response) {
                answer.set(response);
            }
        }, status, org.robolectric.RuntimeEnvironment.getApplication(), null)
                .call(method, new ArrayList<>(Arrays.asList(params)));
        // Fails the test if no response arrives within 10000 ms, so callers never get null back.
        assertTrue(TestSupport.idleUntil(() -> answer.get() != null, 10000));
        return answer.get();
    }
}
