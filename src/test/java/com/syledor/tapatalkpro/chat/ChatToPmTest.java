/*
 * Drives a one-to-one chat from end to end. It picks admin through the chat search helper to get
 * the room's thread, opens that room, and then writes a notice from admin straight into the room's
 * messages path in the Firebase database. Once the room shows the notice's link text, a synthetic
 * tap on that text must start an activity. The test then shows that activity and checks that it is
 * the new message screen with admin filled in as the recipient.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.ServerValue;
import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Moving a one-to-one chat to the forum: the chat server's notice in the room links to a private message,
 * and tapping it opens the forum's new message screen addressed to the chat partner.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatToPmTest {

    @After
    public void tearDown() {
        // Clears the session preferences, the chat login and the Firebase Auth user through the
        // shared helper, because those singletons outlive each test.
        ChatSignInTest.signOut();
    }

    /** Taps the start of the text view's text, as a finger on a link there does. */
    static void tapStart(TextView text) {
        // One pixel inside the padding puts the touch on the first character, where the notice's
        // link text begins.
        float x = text.getTotalPaddingLeft() + 1;
        float y = text.getTotalPaddingTop() + 1;
        // Both events share one down time, and the UP comes 10 ms after the DOWN, well inside any
        // long-press delay, so the pair reads as a quick tap.
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void noticeLinkOpensPrivateMessageToPartner() throws Exception {
        // The returned intent carries the room as a serialized BThread under "bthread", and that
        // gives the room id used for the Firebase path.
        Intent intent = ChatSearchUserActivityTest.pickFromSearch("adm", "admin");
        String roomId = ((BThread) intent.getSerializableExtra("bthread")).getEntityID();
        Activity room = ChatRoomChatActivityTest.loaded(AppStart.show(intent));

        // The notice body is HTML whose single anchor has the href pm; the room turns that anchor
        // into the tappable text looked for below.
        Map<String, Object> notice = ChatRoomChatActivityTest.fromAdmin(roomId, "<a href=\"pm\">Continue in a private message</a>", 11);
        // push() makes a new child key under the 1to1 room's messages. ServerValue.TIMESTAMP is
        // passed as the priority, so the database stamps it with server time. The null completion
        // listener means the test learns of the write only by polling the room's views.
        FirebasePaths.getMessagesRef(roomId, "1to1").push().setValue(notice, ServerValue.TIMESTAMP, null);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(room, "Continue in a private message"), 5000));

        // The link is found by its visible words in the room's view tree and is tapped at its
        // start.
        tapStart((TextView) ForumHomeTest.find(room.getWindow().getDecorView(), "Continue in a private message"));

        // getNextStartedActivity takes the intent the tap started, and AppStart.show launches it
        // so its views can be read.
        Activity message = AppStart.show(shadowOf(room).getNextStartedActivity());
        assertEquals(CreateMessageActivity.class, message.getClass());
        // The recipients field holds the partner's username, admin, not a numeric id.
        assertEquals("admin", ((EditText) message.findViewById(R.id.pm_recipients)).getText().toString());
    }
}
