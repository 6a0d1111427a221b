/*
 * Signs in as admin and saves forum 1 as a favourite, so the loaded room list holds its group room
 * forum-group-chat-1. It then posts a message there and drives the room's settings screen. That
 * screen is reached through ChatAddPeopleTest.settings. Each step waits with
 * TestSupport.idleUntil, because loading, sending and server updates finish asynchronously. The
 * hide switch is checked both in shared preferences and in the chat server's room record. The
 * clear action is checked through the activity result and the local database.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BMessageDao;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings of a forum's chat room, opened by its owner: see its moderators, hide it from the inbox,
 * clear its history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatForumRoomSettingsTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the admin session does not carry into
        // other tests.
        ChatSignInTest.signOut();
    }

    @Test
    public void ownerHidesAndClearsForumRoom() throws Exception {
        Activity from = ChatSignInTest.signInToChat("admin");
        // The owner follows the forum the room belongs to.
        TapatalkForum forum = new TapatalkForum();
        // The room fetched below is looked up by an id ending in this forum id, 1; the URL points
        // to the test servers from TestSupport.
        forum.setId(1);
        forum.setName("Stand-in forum");
        forum.setUrl(TestSupport.servers().forumUrl);
        forum.setFavorite(true);
        ForumRepository.saveForums(Collections.singletonList(forum));
        RoomListLoaderTest.loadRooms(from);
        // The room is read from the local database after loadRooms, which the test expects to have
        // stored it.
        BThread room = DaoCore.fetchEntity(BThread.class, "forum-group-chat-1");
        // The owner has written in the room.
        ChatRoomChatActivity.startFromForum(from, room, forum);
        // The intent that startFromForum started is taken from the shadow and shown with
        // AppStart.show, giving a live chat screen.
        Activity chat = AppStart.show(shadowOf(from).getNextStartedActivity());
        ((EditText) chat.findViewById(R.id.quickqeply)).setText("old news");
        chat.findViewById(R.id.reply).performClick();
        // The message is confirmed by its text in the local database, so the clear step below has
        // something to remove.
        assertTrue(TestSupport.idleUntil(() -> !DaoCore.fetchEntitiesWithProperty(BMessage.class, BMessageDao.Properties.Text, "old news").isEmpty(), 10000));
        Activity info = ChatAddPeopleTest.settings(chat);
        // The switch is looked up again on each poll because the settings view is built
        // asynchronously; isShown also requires every ancestor to be visible.
        assertTrue(TestSupport.idleUntil(() -> info.findViewById(R.id.forum_chat_show_in_inbox_switch) != null
                && info.findViewById(R.id.forum_chat_show_in_inbox_switch).isShown(), 10000));
        // Its moderators are listed under their forum names.
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(info, "admin"), 10000));

        // Switched off, "show in inbox" hides the room for this member, here and on the chat server.
        info.findViewById(R.id.forum_chat_show_in_inbox_switch).performClick();
        // Read right after the click, so the preference must be written synchronously, under
        // chatroom_hidestaus_ plus the room id; the default 0 makes a missing key fail.
        assertEquals(2, PreferenceUtil.getPreferences(info).getInt("chatroom_hidestaus_forum-group-chat-1", 0));
        // The server's copy of the room is polled until its user_hide field holds the same 2 as
        // the preference.
        assertTrue(TestSupport.idleUntil(() -> ChatRoomInfoActivityTest.serverRoom("forum-group-chat-1").getInt("user_hide") == 2, 5000));

        // The menu item with id 1005 opens a confirmation, and accepting it must finish the screen
        // with result code 1.
        shadowOf(info).clickMenuItem(1005);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(info::isFinishing, 5000));
        assertEquals(1, shadowOf(info).getResultCode());
        // A non-null clear time on the stored thread, together with no stored message with the
        // text, shows that the history was cleared locally.
        assertNotNull(DaoCore.fetchEntity(BThread.class, "forum-group-chat-1").getClearTime());
        assertTrue(DaoCore.fetchEntitiesWithProperty(BMessage.class, BMessageDao.Properties.Text, "old news").isEmpty());
    }
}
