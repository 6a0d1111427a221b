/*
 * Holds the long-press helpers that other chat tests import. message finds a row's text view,
 * actions opens a message's dialog, and act taps one of the dialog's entries by label.
 * openRoomWithAdmin and roomWithAdmin sign a user in and let ChatManager.openChatRoom start the
 * one-to-one room with admin, so tests reach the room the way the app does. The tests here send a
 * message and then copy it and recall it. They also check that a late server copy of a recalled
 * message stays hidden, and that recall is offered only for the sender's own message.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.network.events.Event;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.chat.plugin.chatsync.MessageChildListener;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Acting on one message in a room: long-press it, copy its text, then recall it within the first minute. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageDialogTest {

    /** The message row's text view showing text, or null. */
    static TextView message(View v, String text) {
        // A match needs all three: a TextView, the row id message, and the whole shown text equal
        // to text, so partial matches are not found.
        if (v instanceof TextView && v.getId() == R.id.message && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        // Depth-first over the view tree in child order, so when two rows show the same text, the
        // earlier one is returned.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = message(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no view in the tree shows the text; the recall and delete checks depend on
        // this.
        return null;
    }

    /** Long-presses the message; returns the list of actions of the dialog that opens. */
    static ListView actions(Activity room, String text) {
        // Throws a NullPointerException when no row shows the text, so callers wait for the row
        // first.
        message(room.getWindow().getDecorView(), text).performLongClick();
        // The latest dialog is taken as the one the long press opened, and it must be showing
        // before its list is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.chat_dialoglist);
    }

    /** Long-presses the message and taps the action labelled label in the dialog that opens. */
    static void act(Activity room, String text, int label) {
        ListView list = actions(room, text);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is compared with the resolved label string, so the adapter must
            // hold the label text itself.
            if (room.getString(label).equals(list.getAdapter().getItem(i))) {
                // A null view is passed, and position i serves as both position and id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reaching here means no entry matched; the message names the missing label.
        throw new AssertionError("no action " + room.getString(label));
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next test starts signed out.
        ChatSignInTest.signOut();
    }

    /** Signs demo in to chat and opens a one-to-one room with admin as the app does; thread[0] gets the room. */
    public static Activity openRoomWithAdmin(BThread[] thread) throws Exception {
        Intent next = roomWithAdmin("demo");
        // The room travels in the started intent as the serializable extra bthread, which fills
        // thread[0] before the room is shown and loaded.
        thread[0] = (BThread) next.getSerializableExtra("bthread");
        return ChatRoomChatActivityTest.loaded(AppStart.show(next));
    }

    /** Signs the user in to chat and has the app open a one-to-one room with admin; returns the intent it starts. */
    public static Intent roomWithAdmin(String user) throws Exception {
        Activity from = ChatSignInTest.signInToChat(user);
        // The bean names admin with user id 1; opening the room is asynchronous, so the intent it
        // starts is polled for.
        ChatManager.getInstance().openChatRoom(from, new TapaTalkToChatBean(true, "", "admin", "admin", "1", true));
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent, which a plain local variable
        // would not allow; a null result keeps the poll waiting up to 5 s.
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
        return next[0];
    }

    @Test
    public void copyAndRecallOwnMessage() throws Exception {
        BThread[] thread = new BThread[1];
        Activity room = openRoomWithAdmin(thread);
        ((EditText) room.findViewById(R.id.quickqeply)).setText("hello admin");
        room.findViewById(R.id.reply).performClick();
        List<String> stored = ChatRoomChatActivityTest.texts(FirebasePaths.getMessagesRef(thread[0].getEntityID(), "1to1"));
        // Copy and recall need both the on-screen row and the stored copy, so the test waits for
        // both.
        assertTrue(TestSupport.idleUntil(() -> stored.contains("hello admin")
                && message(room.getWindow().getDecorView(), "hello admin") != null, 5000));

        act(room, "hello admin", R.string.copy_text);
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying must put the whole text in the first clip item and show the copyed_text toast.
        assertEquals("hello admin", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(room.getString(R.string.copyed_text), ShadowToast.getTextOfLatestToast());

        // Recall completes asynchronously; the recalled toast marks completion, after which the
        // row must be gone.
        act(room, "hello admin", R.string.recall);
        assertTrue(TestSupport.idleUntil(() -> room.getString(R.string.recalled).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(message(room.getWindow().getDecorView(), "hello admin"));
    }

    /** The room's own copy of a message that arrives after its recall (the chat worker late) does not bring it back. */
    @Test
    public void recalledMessageStaysGoneWhenItsCopyArrivesLate() throws Exception {
        BThread[] thread = new BThread[1];
        Activity room = openRoomWithAdmin(thread);
        ((EditText) room.findViewById(R.id.quickqeply)).setText("hello admin");
        room.findViewById(R.id.reply).performClick();
        assertTrue(TestSupport.idleUntil(() -> message(room.getWindow().getDecorView(), "hello admin") != null, 5000));
        act(room, "hello admin", R.string.recall);
        assertTrue(TestSupport.idleUntil(() -> room.getString(R.string.recalled).equals(ShadowToast.getTextOfLatestToast()), 5000));

        // With one message sent, the first child under the room's messages is that message's
        // server copy, which the test expects to remain after the recall.
        DataSnapshot[] copy = new DataSnapshot[1];
        FirebasePaths.getMessagesRef(thread[0].getEntityID(), "1to1").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // iterator().next() throws if the path has no children, so an empty path leaves
                // copy[0] null and the poll below fails.
                copy[0] = snapshot.getChildren().iterator().next();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        assertTrue(TestSupport.idleUntil(() -> copy[0] != null, 5000));
        boolean[] heard = new boolean[1];
        // The event flags that the chat core has handled a received message for this room, so the
        // screen is checked only after the late copy has gone all the way through.
        ChatManager.getInstance().getChatCore().getEventManager().addEvent(new Event("late copy", thread[0].getEntityID()) {
            @Override
            public boolean onMessageReceived(BMessage message) {
                return heard[0] = true;
            }
        });
        // The copy is fed straight to a new MessageChildListener as if the server had added it
        // again; the null is the previous child's key.
        new MessageChildListener(thread[0].getEntityID(), "1to1").onChildAdded(copy[0], null);
        assertTrue(TestSupport.idleUntil(() -> heard[0], 5000));
        // Checked only after the event fired, so this absence cannot pass before the copy was
        // handled.
        assertNull(message(room.getWindow().getDecorView(), "hello admin"));
    }

    @Test
    public void recallOfferedForOwnMessageOnly() throws Exception {
        BThread[] thread = new BThread[1];
        Activity room = openRoomWithAdmin(thread);
        ((EditText) room.findViewById(R.id.quickqeply)).setText("mine");
        room.findViewById(R.id.reply).performClick();
        // admin's message is written straight to the server path, with a server timestamp as its
        // priority, so the room receives it from the other side.
        FirebasePaths.getMessagesRef(thread[0].getEntityID(), "1to1").push()
                .setValue(ChatRoomChatActivityTest.fromAdmin(thread[0].getEntityID(), "theirs", 0), ServerValue.TIMESTAMP, null);
        assertTrue(TestSupport.idleUntil(() -> message(room.getWindow().getDecorView(), "mine") != null
                && message(room.getWindow().getDecorView(), "theirs") != null, 5000));

        String recall = room.getString(R.string.recall);
        // Each actions call long-presses again and opens a fresh dialog; recall must be missing
        // for the other side's message and present for the own one.
        assertFalse(labels(actions(room, "theirs")).contains(recall));
        assertTrue(labels(actions(room, "mine")).contains(recall));
    }

    /**
     * Collects the adapter's items in order, for containment checks against resolved strings.
     */
    private static List<Object> labels(ListView list) {
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(list.getAdapter().getItem(i));
        }
        return labels;
    }
}
