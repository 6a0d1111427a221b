package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Intent;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding people from a room's settings: in a one-to-one room, picking a person makes a new group room
 * with both; in that group, picking one more invites them.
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

    /** Taps "add people" in the settings and then the person's row in the list that opens. */
    private static void addPerson(Activity info, String name) throws Exception {
        String add = info.getString(R.string.add_people);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(info, add), 10000));
        ForumPmTest.click(ForumPmTest.find(info.getWindow().getDecorView(), add));
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(info, name), 10000));
        ForumPmTest.click(ForumPmTest.find(info.getWindow().getDecorView(), name));
    }

    @Test
    public void addToOneToOneMakesGroupThenInvites() throws Exception {
        String carol = "carol" + System.nanoTime() % 100000;
        String dave = "dave" + System.nanoTime() % 100000;
        int carolId = CreateGroupChatTest.signUpElsewhere(carol);
        int daveId = CreateGroupChatTest.signUpElsewhere(dave);
        BThread[] thread = new BThread[1];
        Activity room = ChatMessageDialogTest.openRoomWithAdmin(thread);
        follow(carolId);
        follow(daveId);

        Activity info = settings(room);
        addPerson(info, carol);
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(info).getNextStartedActivity()) != null, 10000));
        assertTrue(info.isFinishing());
        BThread group = (BThread) next[0].getSerializableExtra("bthread");
        assertEquals("invitegroup", group.getType());
        assertEquals(3, ChatRoomInfoActivityTest.serverRoom(group.getEntityID()).getInt("room_members"));

        // In the group, the one picked next is invited to it.
        Activity groupInfo = settings(AppStart.show(next[0]));
        addPerson(groupInfo, dave);
        String invited = dave + " " + groupInfo.getString(R.string.invite_sucess);
        assertTrue(TestSupport.idleUntil(() -> invited.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(4, ChatRoomInfoActivityTest.serverRoom(group.getEntityID()).getInt("room_members"));
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(groupInfo, dave), 5000));
    }
}
