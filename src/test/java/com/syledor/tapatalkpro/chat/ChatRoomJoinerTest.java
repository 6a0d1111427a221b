package com.syledor.tapatalkpro.chat;

import android.app.Activity;

import com.syledor.tapatalkpro.TestSupport;
import com.tapatalk.kontrolkalemicomforum.R;

import org.jdeferred.Promise;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Joining a forum's group room: each refusal code tells the user why (sign in, members only, banned). */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJoinerTest {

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
