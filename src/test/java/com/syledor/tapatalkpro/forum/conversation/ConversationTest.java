/*
 * Drives the forum menu screen's conversation list under Robolectric. The shared helper
 * conversations saves a "demo" forum account with the given id and opens the list. One test opens
 * "Meetup" from that list and posts a reply; the other recreates the list and checks that its rows
 * come back. Every wait goes through TestSupport.idleUntil with a limit, so slow loading fails an
 * assertTrue instead of hanging, and text lookups and clicks reuse ForumPmTest's static helpers.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.ForumMenuActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.click;
import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.find;
import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User "demo" reads the forum stand-in's conversation "Meetup" and replies to it. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @Test
    public void readAndReplyToConversation() throws Exception {
        // Each test passes its own forum id (6161 here, 6162 below), so the accounts each one
        // saves are distinct.
        final Activity list = conversations(6161);
        click(find(list.getWindow().getDecorView(), "Meetup"));
        // Robolectric only records the started activity, so the intent is taken from the shadow
        // and its target class is checked before it is launched.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(TkConversationActivity.class.getName(), open.getComponent().getClassName());

        // AppStart.show turns the recorded intent into a running activity.
        final Activity detail = AppStart.show(open);
        assertTrue(TestSupport.idleUntil(() -> shows(detail, "Shall we meet on Friday?"), 10000));
        ((EditText) detail.findViewById(R.id.quickqeply)).setText("Friday works for me.");
        // The wait below passes only once the posted text is among the texts of the screen's view
        // tree.
        detail.findViewById(R.id.reply).performClick();
        assertTrue(TestSupport.idleUntil(() -> shows(detail, "Friday works for me."), 10000));
    }

    @Test
    public void listKeepsItsConversationsWhenRecreated() throws Exception {
        // An ActivityController is used instead of AppStart.show because the test needs recreate;
        // setup runs the activity through to resumed and visible.
        ActivityController<ForumMenuActivity> list = Robolectric.buildActivity(ForumMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForumMenuActivity.class)
                        .putExtra("tapatalkforum", ForumPmTest.demoForum(6162)).putExtra("page_type", 2333)).setup();
        assertTrue(TestSupport.idleUntil(() -> shows(list.get(), "Meetup"), 10000));

        // the system makes the screen anew, the list's fragment included
        list.recreate();
        // After recreate, list.get() returns the new activity, so this reads the recreated screen.
        assertTrue(TestSupport.idleUntil(() -> shows(list.get(), "Meetup"), 10000));
    }

    /** Saves a forum account of "demo" with the id and opens its conversation list (page 2333), "Meetup" shown. */
    public static Activity conversations(int id) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TapatalkForum forum = ForumPmTest.demoForum(id);
        final Activity list = AppStart.show(new Intent(app, ForumMenuActivity.class)
                .putExtra("tapatalkforum", forum).putExtra("page_type", 2333));
        // Returns only after "Meetup" shows, so callers can find and click it at once.
        assertTrue(TestSupport.idleUntil(() -> shows(list, "Meetup"), 10000));
        return list;
    }
}
