package com.syledor.tapatalkpro.chat;

import android.app.Activity;

import com.google.firebase.database.ServerValue;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.inbox.InboxTest;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        final Activity home = InboxTest.openInbox("demo");
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, "Welcome to the forum's chat"), 20000));

        // admin writes in the forum's chat room; the chat backend stores the message and hands it to
        // each member as their last message
        Map<String, Object> message = ChatRoomChatActivityTest.fromAdmin(ROOM, "dinner at eight?", 0);
        String msgId = FirebasePaths.getMessagesRef(ROOM, "group").push().getKey();
        FirebasePaths.getMessagesRef(ROOM, "group").child(msgId).setValue(message, ServerValue.TIMESTAMP, null);
        message.put("msgid", msgId);
        FirebasePaths.getUserRef(String.valueOf(UserSession.getInstance().getAuId())).child("lastMessage")
                .setValue(message, ServerValue.TIMESTAMP, null);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, "dinner at eight?"), 10000));
        assertTrue(!ForumPmTest.shows(home, "Welcome to the forum's chat"));
    }

    /**
     * Opened again once the cached rows have left memory (as the garbage collector lets them), the
     * inbox reads its room rows back from the cache, each with its room.
     */
    @Test
    public void cachedRoomRowShowsOnReopen() throws Exception {
        Activity first = InboxTest.openInbox("demo");
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(first, "Welcome to the forum's chat"), 20000));
        DaoManager.getDaoSession().clear();
        Activity again = AppStart.show(first.getIntent());
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(again, "Welcome to the forum's chat"), 20000));
    }
}
