package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.database.ServerValue;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** The inbox's chat rooms stay in sync: a new message in a room shows in its row as it arrives. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomListSyncTest {

    private static final String ROOM = "forum-group-chat-1";

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    @Test
    public void newMessageShowsInRoomRow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ObEntryActivityTest.signIn("demo");
        final Activity home = AppStart.show(new Intent(app, AccountEntryActivity.class).putExtra("location_tag", "inbox"));
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, "Welcome to the forum's chat"), 20000));

        // admin writes in the forum's chat room; the chat backend stores the message and hands it to
        // each member as their last message
        Map<String, Object> message = new HashMap<>();
        message.put("text", "dinner at eight?");
        message.put("type", 0);
        message.put("uid", "1");
        message.put("rid", ROOM);
        message.put("userName", "admin");
        message.put("time", ServerValue.TIMESTAMP);
        String msgId = FirebasePaths.getMessagesRef(ROOM, "group").push().getKey();
        FirebasePaths.getMessagesRef(ROOM, "group").child(msgId).setValue(message, ServerValue.TIMESTAMP, null);
        message.put("msgid", msgId);
        FirebasePaths.getUserRef(String.valueOf(UserSession.getInstance().getAuId())).child("lastMessage")
                .setValue(message, ServerValue.TIMESTAMP, null);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, "dinner at eight?"), 10000));
        assertTrue(!ForumPmTest.shows(home, "Welcome to the forum's chat"));
    }
}
