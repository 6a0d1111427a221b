package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A one-to-one chat: start it with a user (a room is created on the chat server), send a text, and see the
 * other side's message arrive live through the Firebase stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomChatActivityTest {

    /** The texts of the messages under ref, kept up to date by a listener as the app's would be. */
    static List<String> texts(DatabaseReference ref) {
        final List<String> texts = new CopyOnWriteArrayList<>();
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                texts.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    texts.add(String.valueOf(child.child("text").getValue()));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return texts;
    }

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    @Test
    public void oneToOneChatSendsAndReceives() throws Exception {
        BThread[] thread = new BThread[1];
        Activity room = ChatMessageDialogTest.openRoomWithAdmin(thread);
        assertEquals(ChatManager.buildThreadId("1"), thread[0].getEntityID());
        assertEquals(ChatRoomChatActivity.class, room.getClass());
        assertTrue(AppStart.texts(room.getWindow().getDecorView(), new ArrayList<String>()).contains("admin"));

        ((EditText) room.findViewById(R.id.quickqeply)).setText("hello admin");
        room.findViewById(R.id.reply).performClick();
        DatabaseReference messages = FirebasePaths.getMessagesRef(thread[0].getEntityID(), "1to1");
        List<String> stored = texts(messages);
        assertTrue(TestSupport.idleUntil(() -> stored.contains("hello admin"), 5000));

        messages.push().setValue(fromAdmin(thread[0].getEntityID(), "hi demo", 0), ServerValue.TIMESTAMP, null);
        assertTrue(TestSupport.idleUntil(() -> AppStart.texts(room.getWindow().getDecorView(), new ArrayList<String>())
                .contains("hi demo"), 5000));
    }

    /** The chat backend lists a created room in each member's room index, which the app follows: lists it for the signed-in user. */
    /** Waits until the room has shown its history, as a user does before typing. */
    static Activity loaded(Activity room) throws Exception {
        assertTrue(TestSupport.idleUntil(() -> !room.findViewById(R.id.chat_fullloading).isShown(), 10000));
        return room;
    }

    public static void indexRoom(String roomId) {
        Map<String, Object> index = new HashMap<>();
        index.put("rid", roomId);
        index.put("type", "1to1");
        FirebasePaths.getUserRef(String.valueOf(UserSession.getInstance().getAuId())).child("rooms").child(roomId).setValue(index);
    }

    /** A message of admin (uid 1) in the room, as the chat backend stores it. */
    public static Map<String, Object> fromAdmin(String roomId, String text, int type) {
        Map<String, Object> message = new HashMap<>();
        message.put("text", text);
        message.put("type", type);
        message.put("uid", "1");
        message.put("rid", roomId);
        message.put("userName", "admin");
        message.put("time", ServerValue.TIMESTAMP);
        return message;
    }
}
