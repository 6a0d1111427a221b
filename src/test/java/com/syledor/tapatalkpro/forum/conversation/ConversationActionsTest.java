package com.syledor.tapatalkpro.forum.conversation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.click;
import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.find;
import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User "demo" quotes a message of the conversation "Meetup", lists its participants and marks it unread. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActionsTest {

    @Test
    public void quoteSeeParticipantsAndMarkUnread() throws Exception {
        // the forum's conversation list (page 2333); opening one marks it read
        final Activity list = ConversationTest.conversations(6262);
        click(find(list.getWindow().getDecorView(), "Meetup"));
        final Activity detail = AppStart.show(shadowOf(list).getNextStartedActivity());
        assertTrue(TestSupport.idleUntil(() -> shows(detail, "Shall we meet on Friday?"), 10000));
        assertTrue(!unreadShown(list));

        // a tap on a message quotes it into the reply bar
        click(find(detail.getWindow().getDecorView(), "Shall we meet on Friday?"));
        final EditText reply = detail.findViewById(R.id.quickqeply);
        assertTrue(TestSupport.idleUntil(() -> reply.getText().toString()
                .contains("[quote name=\"admin\"]Shall we meet on Friday?[/quote]"), 10000));

        // a tap on the participants line lists them
        detail.findViewById(R.id.userlist_title).performClick();
        Intent participants = shadowOf(detail).getNextStartedActivity();
        assertEquals(ParticipatesActivity.class.getName(), participants.getComponent().getClassName());
        final Activity people = AppStart.show(participants);
        assertTrue(TestSupport.idleUntil(() -> shows(people, "admin") && shows(people, "demo"), 10000));

        // mark unread: the screen closes and the list shows the conversation unread again
        assertTrue(shadowOf(detail).clickMenuItem(1));
        assertTrue(TestSupport.idleUntil(detail::isFinishing, 10000));
        assertTrue(TestSupport.idleUntil(() -> unreadShown(list), 10000));
    }

    /** Whether the list's "Meetup" row shows its unread mark. */
    private static boolean unreadShown(Activity list) {
        View row = find(list.getWindow().getDecorView(), "Meetup");
        while (row != null && row.findViewById(R.id.notification_unreadicon) == null) row = (View) row.getParent();
        return row != null && row.findViewById(R.id.notification_unreadicon).getVisibility() == View.VISIBLE;
    }
}
