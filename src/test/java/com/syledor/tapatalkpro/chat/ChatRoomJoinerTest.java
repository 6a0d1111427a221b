package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.jdeferred.Promise;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joining a forum's group room: by a link to it shared in a chat, and each refusal code telling the
 * user why (sign in, members only, banned).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJoinerTest {

    private static final String LINK = "https://r.tapatalk.com/shareRoom?room_id=forum-group-chat-1";

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    /** The user opens their chat with admin, where admin has shared the forum room's link, and taps it; returns the screen it opens. */
    private static Activity tapRoomLink(String user) throws Exception {
        Intent chat = ChatMessageDialogTest.roomWithAdmin(user);
        Activity room = ChatRoomChatActivityTest.loaded(AppStart.show(chat));
        ChatRoomChatActivityTest.sayAsAdmin(((BThread) chat.getSerializableExtra("bthread")).getEntityID(), "1to1", LINK);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(room, LINK), 10000));
        ChatToPmTest.tapStart((TextView) ForumPmTest.find(room.getWindow().getDecorView(), LINK));
        return AppStart.show(shadowOf(room).getNextStartedActivity());
    }

    @Test
    public void roomLinkLetsForumMembersJoin() throws Exception {
        Activity joined = ChatRoomChatActivityTest.loaded(tapRoomLink("demo"));
        assertEquals(ChatRoomChatActivity.class, joined.getClass());
        assertFalse(joined.isFinishing());
        assertNotNull(ChatRoomInfoActivityTest.serverRoom("forum-group-chat-1"));

        ChatSignInTest.signOut();
        // nine letters: the server would read a password that decodes as base64 as such
        String carol = "carol" + (1000 + System.nanoTime() % 9000);
        CreateGroupChatTest.signUpElsewhere(carol);
        Activity refused = tapRoomLink(carol);
        assertTrue(TestSupport.idleUntil(() -> refused.getString(R.string.chat_error_code_42416).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(ChatRoomInfoActivityTest.serverRoom("forum-group-chat-1"));
    }

    /** "resolved CODE" or "rejected CODE" once the join settles. */
    static String outcome(Promise<Integer, Integer, Integer> join) throws Exception {
        final String[] result = new String[1];
        join.done(code -> result[0] = "resolved " + code).fail(code -> result[0] = "rejected " + code);
        TestSupport.idleUntil(() -> result[0] != null, 10000);
        return result[0];
    }

    @Test
    public void refusalCodesTellTheUserWhy() throws Exception {
        TestSupport.servers();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Sign in needed: the forum of the room is found through the directory and its status fetched.
        assertEquals("resolved 2416", outcome(new ChatRoomJoiner(activity, 2416, "forum-group-chat-1").joinChatRoom()));
        assertEquals(activity.getString(R.string.chat_error_code_42416), ShadowToast.getTextOfLatestToast());

        assertEquals("resolved 2418", outcome(new ChatRoomJoiner(activity, 2418, "forum-group-chat-1").joinChatRoom()));
        assertEquals(activity.getString(R.string.chat_error_code_42418), ShadowToast.getTextOfLatestToast());

        assertEquals("resolved 2430", outcome(new ChatRoomJoiner(activity, 2430, "forum-group-chat-1").joinChatRoom()));
        assertEquals(activity.getString(R.string.chat_error_code_42430), ShadowToast.getTextOfLatestToast());

        assertEquals("rejected 404", outcome(new ChatRoomJoiner(activity, null, "forum-group-chat-1").joinChatRoom()));
        // A room that is no forum's group room can't be joined through a forum sign-in.
        assertEquals("rejected 2416", outcome(new ChatRoomJoiner(activity, 2416, "").joinChatRoom()));
    }
}
