package com.syledor.tapatalkpro.forum.pm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum's private messages of user "demo" on the forum stand-in: inbox, a message, a new one. */
@RunWith(RobolectricTestRunner.class)
public class ForumPmTest {

    private Context app;
    private TapatalkForum forum;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        forum = demoForum(5151);
    }

    /** Saves and returns a forum account of "demo" (password "demo") on the forum stand-in, with the id. */
    public static TapatalkForum demoForum(int id) throws Exception {
        TapatalkForum forum = new TapatalkForum();
        forum.setId(id);
        forum.setName("Stand-in forum");
        forum.setUrl(TestSupport.servers().forumUrl);
        forum.setUserName("demo");
        forum.setPassword("demo");
        ForumRepository.saveForums(Collections.singletonList(forum));
        return forum;
    }

    /** The shown view whose text is the text, or null (as ForumHomeTest.find). */
    public static View find(View view, String text) {
        return ForumHomeTest.find(view, text);
    }

    /** Clicks the first clickable view holding the text. */
    public static void click(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    public static boolean shows(Activity activity, String text) {
        return AppStart.texts(activity.getWindow().getDecorView(), new ArrayList<String>()).contains(text);
    }

    @Test
    public void inboxListsMessagesAndOpensOne() throws Exception {
        // a PM push opens the forum on its messages tab
        final Activity home = AppStart.show(new Intent(app, SlidingMenuActivity.class)
                .putExtra("forum", forum).putExtra("is_pm_push", true));
        assertTrue(TestSupport.idleUntil(() -> find(home.getWindow().getDecorView(), "Welcome") != null, 10000));
        click(find(home.getWindow().getDecorView(), "Welcome"));

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PMContentActivity.class.getName(), open.getComponent().getClassName());
        final Activity message = AppStart.show(open);
        assertTrue(TestSupport.idleUntil(() -> shows(message, "Glad to have you here."), 10000));
        assertTrue(shows(message, "admin"));
    }

    @Test
    public void newMessageLandsInTheOutbox() throws Exception {
        // the forum's messages tab is open on the inbox
        final Activity home = AppStart.show(new Intent(app, SlidingMenuActivity.class)
                .putExtra("forum", forum).putExtra("is_pm_push", true));
        assertTrue(TestSupport.idleUntil(() -> find(home.getWindow().getDecorView(), "Welcome") != null, 10000));

        // as CreateMessageActivity.startPrivateMessage sends it, to "admin"
        final CreateMessageActivity create = (CreateMessageActivity) AppStart.show(new Intent(app, CreateMessageActivity.class)
                .putExtra("tapatalk_forum_id", forum.getId()).putExtra("recipient", "admin"));
        assertTrue(TestSupport.idleUntil(() -> create.getStatus() != null, 10000));
        ((TextView) create.findViewById(R.id.title_edit)).setText("Meeting");
        ((TextView) create.findViewById(R.id.create_content)).setText("See you at noon.");
        shadowOf(create).clickMenuItem(1);
        assertTrue(TestSupport.idleUntil(create::isFinishing, 10000));

        // the tab turns to the outbox, which the forum now lists the message in
        assertTrue(TestSupport.idleUntil(() -> find(home.getWindow().getDecorView(), "Meeting") != null, 10000));
    }
}
