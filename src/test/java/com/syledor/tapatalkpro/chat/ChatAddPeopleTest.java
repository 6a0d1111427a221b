package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding people from a room's settings: in a one-to-one room, picking a person followed makes a new group
 * room with both; in that group, one more found by name on the server is invited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatAddPeopleTest {

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    /** The signed-in user follows the account with this au_id, as done earlier from a profile. */
    private static void follow(int auId) throws Exception {
        new URL(TestSupport.servers().directoryUrl + "/api/user/follow/add?au_id=" + UserSession.getInstance().getAuId()
                + "&token=" + UserSession.getInstance().getToken() + "&target_au_id=" + auId).openStream().close();
    }

    /** Opens the room's settings from its menu (a room not kept yet is kept by the first tap). */
    static Activity settings(Activity room) throws Exception {
        shadowOf(room).clickMenuItem(0);
        ShadowActivity.IntentForResult open = shadowOf(room).getNextStartedActivityForResult();
        if (open == null) {
            shadowOf(room).clickMenuItem(0);
            open = shadowOf(room).getNextStartedActivityForResult();
        }
        return AppStart.show(open.intent);
    }

    /** The person's row in the list, found by the name it shows. */
    private static View row(View v, String name) {
        if (v.getId() == R.id.participates && AppStart.texts(v, new ArrayList<String>()).contains(name)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps "add people" in the settings, searches the name on the server when asked, and taps the person's
     * row in the list that opens (its rows carry no follow button).
     */
    private static void addPerson(Activity info, String name, boolean search) throws Exception {
        String add = info.getString(R.string.add_people);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(info, add), 10000));
        ForumPmTest.click(ForumPmTest.find(info.getWindow().getDecorView(), add));
        if (search) {
            View field = ((ChatRoomInfoActivity) info).getToolbar().findViewById(R.id.exploresearch_container);
            assertTrue(TestSupport.idleUntil(field::isShown, 10000));
            ((EditText) field.findViewById(R.id.exploresearch_edittext)).setText(name);
            // the search goes out once the typing has paused 200 ms
            Thread.sleep(250);
        }
        assertTrue(TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return row(info.getWindow().getDecorView(), name) != null;
        }, 10000));
        assertFalse(ForumPmTest.shows(info, "FOLLOW"));
        row(info.getWindow().getDecorView(), name).performClick();
    }

    @Test
    public void addToOneToOneMakesGroupThenInvites() throws Exception {
        String carol = "carol" + System.nanoTime() % 100000;
        String dave = "dave" + System.nanoTime() % 100000;
        int carolId = CreateGroupChatTest.signUpElsewhere(carol);
        CreateGroupChatTest.signUpElsewhere(dave);
        BThread[] thread = new BThread[1];
        Activity room = ChatMessageDialogTest.openRoomWithAdmin(thread);
        follow(carolId);

        Activity info = settings(room);
        addPerson(info, carol, false);
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(info).getNextStartedActivity()) != null, 10000));
        assertTrue(info.isFinishing());
        BThread group = (BThread) next[0].getSerializableExtra("bthread");
        assertEquals("invitegroup", group.getType());
        assertEquals(3, ChatRoomInfoActivityTest.serverRoom(group.getEntityID()).getInt("room_members"));

        // In the group, the one found next by name on the server is invited to it.
        Activity groupInfo = settings(AppStart.show(next[0]));
        addPerson(groupInfo, dave, true);
        String invited = dave + " " + groupInfo.getString(R.string.invite_sucess);
        assertTrue(TestSupport.idleUntil(() -> invited.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(4, ChatRoomInfoActivityTest.serverRoom(group.getEntityID()).getInt("room_members"));
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(groupInfo, dave), 5000));
    }
}
