package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        ChatSignInTest.signIn("demo");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ChatSignInTest.chatLogin(from));

        ChatManager.getInstance().openChatRoom(from, new TapaTalkToChatBean(true, "", "admin", "admin", "1", true));
        final Intent[] next = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
        BThread thread = (BThread) next[0].getSerializableExtra("bthread");
        assertEquals(ChatManager.buildThreadId("1"), thread.getEntityID());

        // The chat backend lists a created room in each member's room index, which the app follows.
        Map<String, Object> index = new HashMap<>();
        index.put("rid", thread.getEntityID());
        index.put("type", "1to1");
        FirebasePaths.getUserRef(String.valueOf(UserSession.getInstance().getAuId())).child("rooms").child(thread.getEntityID()).setValue(index);

        Activity room = AppStart.show(next[0]);
        assertEquals(ChatRoomChatActivity.class, room.getClass());
        assertTrue(AppStart.texts(room.getWindow().getDecorView(), new ArrayList<String>()).contains("admin"));

        ((EditText) room.findViewById(R.id.quickqeply)).setText("hello admin");
        room.findViewById(R.id.reply).performClick();
        DatabaseReference messages = FirebasePaths.getMessagesRef(thread.getEntityID(), "1to1");
        List<String> stored = texts(messages);
        assertTrue(TestSupport.idleUntil(() -> stored.contains("hello admin"), 5000));

        Map<String, Object> reply = new HashMap<>();
        reply.put("text", "hi demo");
        reply.put("type", 0);
        reply.put("uid", "1");
        reply.put("rid", thread.getEntityID());
        reply.put("userName", "admin");
        reply.put("time", ServerValue.TIMESTAMP);
        messages.push().setValue(reply, ServerValue.TIMESTAMP, null);
        assertTrue(TestSupport.idleUntil(() -> AppStart.texts(room.getWindow().getDecorView(), new ArrayList<String>())
                .contains("hi demo"), 5000));
    }
}
