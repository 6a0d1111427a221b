/*
 * Tests one-to-one rooms and holds helpers that the other chat tests share. texts mirrors a
 * Firebase path into a thread-safe list, and sayAsAdmin with fromAdmin writes messages as admin
 * (uid 1) straight into the database. asAdmin signs admin in over HTTP to the directory server and
 * calls its chat API with the session token. The tests cover sending and receiving, a partner's
 * recall removing a shown message, a partner-created room opened from a profile, and a chat push
 * arriving while another room is in front. loaded waits until a room's loading view hides before a
 * test types or reads.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.syledor.tapatalkpro.fcm.TkMessagingService;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A one-to-one chat: start it with a user (a room is created on the chat server), send a text, and see the
 * other side's message arrive live through the Firebase stand-in, and go again when they recall it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomChatActivityTest {

    /** The texts of the messages under ref, kept up to date by a listener as the app's would be. */
    static List<String> texts(DatabaseReference ref) {
        // A CopyOnWriteArrayList, because the listener rewrites the list on its callback while
        // polling lambdas read it.
        final List<String> texts = new CopyOnWriteArrayList<>();
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each change clears and refills the list in child order, so after a callback it
                // holds exactly the path's current children.
                texts.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    // String.valueOf turns a missing text field into the string null rather than
                    // failing.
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
        // Runs after every test, failed ones included, so the chat session does not carry over.
        ChatSignInTest.signOut();
    }

    @Test
    public void oneToOneChatSendsAndReceives() throws Exception {
        BThread[] thread = new BThread[1];
        Activity room = ChatMessageDialogTest.openRoomWithAdmin(thread);
        // The room must be keyed by ChatManager.buildThreadId with admin's user id 1.
        assertEquals(ChatManager.buildThreadId("1"), thread[0].getEntityID());
        assertEquals(ChatRoomChatActivity.class, room.getClass());
        assertTrue(AppStart.texts(room.getWindow().getDecorView(), new ArrayList<String>()).contains("admin"));

        ((EditText) room.findViewById(R.id.quickqeply)).setText("hello admin");
        room.findViewById(R.id.reply).performClick();
        DatabaseReference messages = FirebasePaths.getMessagesRef(thread[0].getEntityID(), "1to1");
        List<String> stored = texts(messages);
        // Sending is asynchronous, so the poll waits until the server copy of the path holds the
        // text.
        assertTrue(TestSupport.idleUntil(() -> stored.contains("hello admin"), 5000));

        // admin's message goes straight to the database, and the room must show it through its
        // live listener within 5 s.
        sayAsAdmin(thread[0].getEntityID(), "1to1", "hi demo");
        assertTrue(TestSupport.idleUntil(() -> AppStart.texts(room.getWindow().getDecorView(), new ArrayList<String>())
                .contains("hi demo"), 5000));
    }

    @Test
    public void partnersRecallLeavesTheOpenRoom() throws Exception {
        BThread[] thread = new BThread[1];
        Activity room = ChatMessageDialogTest.openRoomWithAdmin(thread);
        // typo is the pushed child's key, which the delete_message call then passes as message_id.
        String typo = sayAsAdmin(thread[0].getEntityID(), "1to1", "see you at nein");
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(room, "see you at nein"), 5000));
        // The deletion happens on the server through admin's API call, so the open room must drop
        // the text through its own listener.
        asAdmin("/api/firebase/delete_message?room_id=" + thread[0].getEntityID() + "&message_id=" + typo);
        assertTrue(TestSupport.idleUntil(() -> !ForumPmTest.shows(room, "see you at nein"), 5000));
    }

    /** A room admin started, opened from their profile's Message once the app has it, is titled with their name. */
    @Test
    public void roomPartnerStartedOpensFromProfileUnderTheirName() throws Exception {
        Activity from = ChatSignInTest.signInToChat("demo");
        // The new room's id comes back from the server under data.rid.
        String roomId = asAdmin("/api/firebase/create_room?invitee_ids=2").getJSONObject("data").getString("rid");
        sayAsAdmin(roomId, "1to1", "hello demo");
        // Having the room stored locally with type 1to1 is the precondition for opening it from
        // the profile.
        assertTrue(TestSupport.idleUntil(() -> DaoCore.fetchEntity(BThread.class, roomId) != null
                && "1to1".equals(DaoCore.fetchEntity(BThread.class, roomId).getType()), 10000));
        PublicProfilesActivity.start(from, "1", "test");
        // The profile screen is shown from the started intent, and its Message button is waited
        // for by its text.
        Activity profile = AppStart.show(shadowOf(from).getNextStartedActivity());
        ForumHomeTest.waitFor(profile, profile.getString(R.string.profile_message_button));
        assertTrue(EntryProfileFragmentTest.clickText(profile.getWindow().getDecorView(), profile.getString(R.string.profile_message_button)));
        Intent[] next = new Intent[1];
        // The button's action is asynchronous, so the intent it starts is polled for.
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(profile).getNextStartedActivity()) != null, 10000));
        ChatRoomChatActivity room = (ChatRoomChatActivity) loaded(AppStart.show(next[0]));
        // The title is read from the action bar as a string, so a null title would compare as the
        // string null.
        assertEquals("admin", String.valueOf(room.getSupportActionBar().getTitle()));
    }

    /** A room opened from another room stays the one in front when the room below stops: its push shows nothing. */
    @Test
    public void roomOpenedFromARoomStaysInFrontForPushes() throws Exception {
        // Unique per run: with nanoTime 9876512345, the remainder 12345 gives carol12345, so
        // repeated sign-ups do not clash.
        String carol = "carol" + System.nanoTime() % 100000;
        int carolId = CreateGroupChatTest.signUpElsewhere(carol);
        // setup runs the room through create, start and resume, and leaves its later pause and
        // stop to the test.
        ActivityController<ChatRoomChatActivity> below =
                Robolectric.buildActivity(ChatRoomChatActivity.class, ChatMessageDialogTest.roomWithAdmin("demo")).setup();
        loaded(below.get());
        // Opening carol's room from the room below starts a second room activity, whose intent is
        // polled for.
        ChatManager.getInstance().openChatRoom(below.get(), new TapaTalkToChatBean(true, "", carol, carol, String.valueOf(carolId), true));
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(below.get()).getNextStartedActivity()) != null, 5000));
        // The order copies a real switch: the lower room pauses, the new room is shown, then the
        // lower room stops, and that stop is the moment under test.
        below.pause();
        loaded(AppStart.show(next[0]));
        below.stop();

        TapatalkForum forum = new TapatalkForum(); // a chat push takes the first saved forum for its settings
        // Id 4242, the test forum URL and the favourite flag make this a saved forum that the push
        // can read.
        forum.setId(4242);
        forum.setName("Stand-in forum");
        forum.setUrl(TestSupport.servers().forumUrl);
        forum.setFavorite(true);
        ForumRepository.saveForums(Collections.singletonList(forum));
        Bundle data = new Bundle();
        // The push names the chat type, the front room's id and type, and a message in the form
        // sender:text.
        data.putString("type", "ttchat");
        data.putString("room_id", ((BThread) next[0].getSerializableExtra("bthread")).getEntityID());
        data.putString("room_type", "1to1");
        data.putString("msg", carol + ":hi demo");
        // Robolectric creates the service, and the push is delivered straight to
        // onMessageReceived.
        Robolectric.buildService(TkMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) below.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may be posted, because the push is for the room in front.
        assertEquals(0, shadowOf(manager).size());
    }

    /** Waits until the room has shown its history, as a user does before typing. */
    static Activity loaded(Activity room) throws Exception {
        // The full-screen loading view hiding marks the end of the first history load.
        assertTrue(TestSupport.idleUntil(() -> !room.findViewById(R.id.chat_fullloading).isShown(), 10000));
        return room;
    }

    /** admin (uid 1) writes the text in the room from their phone; returns the message's id. */
    public static String sayAsAdmin(String roomId, String type, String text) {
        // push makes a new child key under the room's messages; the key is returned so a test can
        // address the message later.
        DatabaseReference message = FirebasePaths.getMessagesRef(roomId, type).push();
        // The server timestamp also serves as the priority; with no completion listener, the call
        // returns before the write lands, so callers poll for its effect.
        message.setValue(fromAdmin(roomId, text, 0), ServerValue.TIMESTAMP, null);
        return message.getKey();
    }

    /** admin calls the chat server from their phone (signed in there): path and query; returns the answer. */
    public static JSONObject asAdmin(String pathAndQuery) throws Exception {
        // Each call signs admin in again and appends au_id=1 and the token with &, so pathAndQuery
        // must already contain a query starting with ?.
        JSONObject session = get("/v2/signin?username=admin&password=admin").getJSONObject("data");
        return get(pathAndQuery + "&au_id=1&token=" + session.getString("token"));
    }

    private static JSONObject get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(TestSupport.servers().directoryUrl + pathAndQuery).openStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next return the whole body as one token; an empty body throws
            // NoSuchElementException.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** A message of admin (uid 1) in the room, as the chat backend stores it. */
    public static Map<String, Object> fromAdmin(String roomId, String text, int type) {
        // The map carries text, type, uid, rid, userName and time, and the server fills in time
        // when it stores the message.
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
