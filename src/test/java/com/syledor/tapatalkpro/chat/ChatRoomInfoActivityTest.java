/*
 * Drives the group room settings screen against a live chat server. Each test signs in and opens
 * the screen with the room's thread in the "bthread" extra. It then acts through Robolectric
 * shadows and checks both what the screen shows and serverRoom, the server's own listing of the
 * room. Each server check comes after an idleUntil wait, so the screen's request has settled
 * before the listing is read. tearDown signs out after each test so no chat session carries into
 * the next.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings of a group room its creator opens from the room: see the members, remove one, rename
 * the room, mute it and leave it, each change landing on the chat server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatRoomInfoActivityTest {

    /** The room as the chat server lists it to the signed-in user; null once the user is no member. */
    static JSONObject serverRoom(String roomId) throws Exception {
        // Asks as whoever is signed in now, with that session's au_id and token, so it must run
        // before tearDown signs out.
        String url = TestSupport.servers().directoryUrl + "/api/firebase/list_room?au_id=" + UserSession.getInstance().getAuId()
                + "&token=" + UserSession.getInstance().getToken() + "&room_id=" + roomId;
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole response body as one token.
            JSONObject answer = new JSONObject(s.useDelimiter("\\A").next());
            // A false status yields null, which is how the last test sees that leaving took the
            // user out of the room.
            return answer.getBoolean("status") ? answer.getJSONObject("data") : null;
        }
    }

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    /** The settings of a one-to-one room list both of its members. */
    @Test
    public void oneToOneRoomListsBothMembers() throws Exception {
        // A one-slot array the helper fills with the room's thread, read back for the extra.
        BThread[] thread = new BThread[1];
        Activity room = ChatMessageDialogTest.openRoomWithAdmin(thread);
        Activity info = AppStart.show(new Intent(room, ChatRoomInfoActivity.class).putExtra("bthread", thread[0]).putExtra("open", 1));
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(info, "demo") && ForumPmTest.shows(info, "admin"), 10000));
    }

    @Test
    public void creatorSeesMembersRemovesOneRenamesMutesAndLeaves() throws Exception {
        // A suffix from the clock, so each run signs up a user name the server has not seen.
        String carol = "carol" + System.nanoTime() % 100000;
        int carolId = CreateGroupChatTest.signUpElsewhere(carol);
        Activity from = ChatSignInTest.signInToChat("demo");
        BThread created = CreateGroupChatTest.createGroup(from, carolId);
        String roomId = created.getEntityID();

        // The room's settings menu opens this screen with the room.
        Intent intent = new Intent(from, ChatRoomInfoActivity.class).putExtra("bthread", created).putExtra("open", 1);
        Activity info = AppStart.show(intent);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(info, carol) && ForumPmTest.shows(info, "admin"), 10000));

        // A long press on a member offers to remove them; confirmed, the server drops them.
        View row = ForumPmTest.find(info.getWindow().getDecorView(), carol);
        while (!row.isLongClickable()) row = (View) row.getParent();
        // The climb above walks from carol's text up to the first long-clickable parent, the row
        // that takes the press.
        row.performLongClick();
        // Item 0 of the row's menu is removal, and the confirm dialog's positive button then sends
        // it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> !ForumPmTest.shows(info, carol), 5000));
        assertEquals(info.getString(R.string.baned), ShadowToast.getTextOfLatestToast());
        // With carol gone the server counts two members, so the removal reached the server and not
        // only the list.
        assertEquals(2, serverRoom(roomId).getInt("room_members"));

        shadowOf(info).clickMenuItem(1003);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.customize)).setText("Weekend plans");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> info.getString(R.string.change_name_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("Weekend plans", serverRoom(roomId).getString("room_name"));

        info.findViewById(R.id.mute_switch).performClick();
        // Read at once, with no wait: the click itself stores the mute flag under the room's id.
        assertTrue(PreferenceUtil.getPreferences(info).getBoolean("mute_room_" + roomId, false));

        shadowOf(info).clickMenuItem(1002);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming leave finishes the screen; the membership is then polled on its own until the
        // listing returns null.
        assertTrue(TestSupport.idleUntil(info::isFinishing, 5000));
        assertTrue(TestSupport.idleUntil(() -> serverRoom(roomId) == null, 5000));
    }
}
