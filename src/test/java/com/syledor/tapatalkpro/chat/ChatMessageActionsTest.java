/*
 * Two Robolectric tests sign in, open a room and act on a message they send, through the
 * long-press helpers act and message of ChatMessageDialogTest. One opens group room 1 from the
 * loaded room list and checks that sharing starts a chooser carrying the text. The other opens the
 * one-to-one room with admin and checks that deleting removes the row and marks the stored
 * message. The private send helper waits for both the server copy and the on-screen row before any
 * action.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BMessageDao;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.syledor.tapatalkpro.chat.ChatMessageDialogTest.act;
import static com.syledor.tapatalkpro.chat.ChatMessageDialogTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Acting on one message: share it from a public group room, delete it from a one-to-one room. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageActionsTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so no chat session leaks into the next one.
        ChatSignInTest.signOut();
    }

    /** Sends text from the open room and waits until it is stored and shown. */
    private static void send(Activity room, BThread thread, String text) throws Exception {
        ((EditText) room.findViewById(R.id.quickqeply)).setText(text);
        room.findViewById(R.id.reply).performClick();
        // The reference is built from the thread's own id and type, so the same helper serves
        // group and one-to-one rooms.
        List<String> stored = ChatRoomChatActivityTest.texts(FirebasePaths.getMessagesRef(thread.getEntityID(), thread.getType()));
        // Both conditions are needed: the action dialog opens from the on-screen row, and the
        // stored copy shows that the send reached the server.
        assertTrue(TestSupport.idleUntil(() -> stored.contains(text)
                && message(room.getWindow().getDecorView(), text) != null, 10000));
    }

    @Test
    public void shareFromGroupRoom() throws Exception {
        Activity from = ChatSignInTest.signInToChat("demo");
        RoomListLoaderTest.loadRooms(from);
        // Room 1 is read locally, so loadRooms must run first; null is passed where a forum would
        // go.
        BThread lobby = DaoCore.fetchEntity(BThread.class, "1");
        ChatRoomChatActivity.startFromForum(from, lobby, null);
        Activity room = ChatRoomChatActivityTest.loaded(AppStart.show(shadowOf(from).getNextStartedActivity()));

        // A device with an app that takes shared text.
        ChatImageTest.addApp(room, new ComponentName("org.example.notes", "org.example.notes.Share"), Intent.ACTION_SEND, "text/plain");

        send(room, lobby, "see you at eight");
        // act throws an AssertionError if the dialog offers no share entry.
        act(room, "see you at eight", R.string.share);
        Intent chooser = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared intent travels inside the chooser under EXTRA_INTENT; its EXTRA_TEXT must be
        // the message text unchanged.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("see you at eight", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteOwnMessage() throws Exception {
        BThread[] thread = new BThread[1];
        Activity room = ChatMessageDialogTest.openRoomWithAdmin(thread);
        send(room, thread[0], "wrong room");
        // The delete entry is found by the label of the delete reason dialog's title string.
        act(room, "wrong room", R.string.delete_reason_dialog_title);
        // The row disappears asynchronously, so its removal is polled before the database is read.
        assertTrue(TestSupport.idleUntil(() -> message(room.getWindow().getDecorView(), "wrong room") == null, 5000));
        List<BMessage> stored = DaoCore.fetchEntitiesWithProperty(BMessage.class, BMessageDao.Properties.Text, "wrong room");
        // The deleted message is still in the local database, and its status must be 1; get(0)
        // needs at least one match.
        assertEquals(Integer.valueOf(1), stored.get(0).getStatus());
    }
}
