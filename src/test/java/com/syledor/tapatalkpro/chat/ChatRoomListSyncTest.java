package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.syledor.tapatalkpro.chat.ChatRoomChatActivityTest.asAdmin;
import static com.syledor.tapatalkpro.chat.ChatRoomChatActivityTest.sayAsAdmin;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The inbox's chat rooms stay in sync with what another member does from their phone: a message, a
 * recall, a rename and a clear show in the room's row as they happen, and in the room open from it;
 * signed out of chat, the account's rooms are heard no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatRoomListSyncTest {

    private static final String ROOM = "forum-group-chat-1";

    /** The inbox of the test, closed after it as a user leaves it. */
    private ActivityController<AccountEntryActivity> inbox;
    /** The room opened from it, if any, closed first. */
    private ActivityController<ChatRoomChatActivity> room;

    @After
    public void tearDown() {
        if (room != null) room.pause().stop().destroy();
        if (inbox != null) leave();
    }

    /** Closes the inbox and signs out of chat as the app does, so no listener of this session hears the next one's. */
    private void leave() {
        inbox.pause().stop().destroy();
        ChatManager.getInstance().getChatCore().logout(inbox.get());
        ChatSignInTest.signOut();
        inbox = null;
    }

    /**
     * Signs demo in and opens the inbox once it has listed the rooms from the chat server (which sets their
     * push flags) and shows the forum's room with its last message.
     */
    private Activity inbox() throws Exception {
        ObEntryActivityTest.signIn("demo");
        inbox = Robolectric.buildActivity(AccountEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AccountEntryActivity.class).putExtra("location_tag", "inbox")).setup();
        Activity home = inbox.get();
        String last = ChatRoomInfoActivityTest.serverRoom(ROOM).getString("msg_text");
        assertTrue(TestSupport.idleUntil(() -> PreferenceUtil.getPreferences(home).contains("mute_room_" + ROOM)
                && ForumPmTest.shows(home, last), 20000));
        // the listing the rooms-updated mark starts when first heard comes back too
        TestSupport.idleUntil(() -> false, 1500);
        return home;
    }

    @Test
    public void newMessageShowsInRoomRow() throws Exception {
        Activity home = inbox();
        // the rooms are listed with push on
        assertFalse(PreferenceUtil.getPreferences(home).getBoolean("mute_room_" + ROOM, true));
        sayAsAdmin(ROOM, "group", "dinner at eight?");
        ForumHomeTest.waitFor(home, "dinner at eight?");
    }

    @Test
    public void recallShowsInRoomRow() throws Exception {
        Activity home = inbox();
        sayAsAdmin(ROOM, "group", "see you soon");
        String wrong = sayAsAdmin(ROOM, "group", "wrong room");
        ForumHomeTest.waitFor(home, "wrong room");
        asAdmin("/api/firebase/delete_message?room_id=" + ROOM + "&message_id=" + wrong);
        ForumHomeTest.waitFor(home, "wrong room", false);
        ForumHomeTest.waitFor(home, "see you soon");
    }

    /** Opens the room of the inbox's row that shows the text as a user does, once it has shown its history. */
    private Activity openRoom(Activity home, String text) throws Exception {
        ForumHomeTest.waitFor(home, text);
        ForumPmTest.click(ForumPmTest.find(home.getWindow().getDecorView(), text));
        room = Robolectric.buildActivity(ChatRoomChatActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return ChatRoomChatActivityTest.loaded(room.get());
    }

    @Test
    public void renameShowsInRoomRowAndOpenRoom() throws Exception {
        Activity home = inbox();
        sayAsAdmin("1", "group", "lunch at noon");
        ForumHomeTest.waitFor(home, "lunch at noon");
        Activity room = openRoom(home, "lunch at noon");
        asAdmin("/api/firebase/update_room?room_id=1&name=Lunch%20club");
        ForumHomeTest.waitFor(home, "Lunch club");
        assertTrue(TestSupport.idleUntil(() -> "Lunch club".equals(
                String.valueOf(((ChatRoomChatActivity) room).getSupportActionBar().getTitle())), 5000));
    }

    @Test
    public void clearEmptiesRoomRowAndOpenRoom() throws Exception {
        Activity home = inbox();
        sayAsAdmin("1", "group", "old plans");
        ForumHomeTest.waitFor(home, "old plans");
        Activity room = openRoom(home, "old plans");
        ForumHomeTest.waitFor(room, "old plans");
        // the clear comes a second later: the server keeps its time in seconds
        TestSupport.idleUntil(() -> false, 1000);
        asAdmin("/api/firebase/update_room?room_id=1&clear_room=1");
        ForumHomeTest.waitFor(home, "old plans", false);
        ForumHomeTest.waitFor(room, "old plans", false);
    }

    /** Once demo signs out of chat and a new account signs in, demo's last messages reach the app no more. */
    @Test
    public void nextAccountHearsNoneOfThePreviousOnesLastMessages() throws Exception {
        inbox();
        leave();
        String carol = "carol_" + System.nanoTime() % 100000; // "_": the raw password reads as no base64
        CreateGroupChatTest.signUpElsewhere(carol);
        ChatSignInTest.signInToChat(carol);
        LastMessages heard = new LastMessages();
        EventBus.getDefault().register(heard);
        sayAsAdmin(ROOM, "group", "for demo only");
        TestSupport.idleUntil(() -> false, 500);
        EventBus.getDefault().unregister(heard);
        assertTrue(heard.messages.isEmpty());
    }

    /** Hears the last messages the app hands its inbox. */
    public static class LastMessages {
        final List<EventMessage> messages = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(EventMessage message) {
            if (ForumUtils.LOAD_USER_LAST_MESSAGE.equals(message.getName())) messages.add(message);
        }
    }

    @Test
    public void chatStartedByPartnerIsListedUnderTheirName() throws Exception {
        Activity home = inbox();
        String roomId = asAdmin("/api/firebase/create_room?invitee_ids=2").getJSONObject("data").getString("rid");
        sayAsAdmin(roomId, "1to1", "hello demo");
        // the row, once the room is listed, under the partner's name
        assertTrue(TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<String> texts = AppStart.texts(home.getWindow().getDecorView(), new ArrayList<String>());
            return texts.indexOf("hello demo") > 0 && "admin".equals(texts.get(texts.indexOf("hello demo") - 1));
        }, 10000));
    }

    /**
     * Opened again once the cached rows have left memory (as the garbage collector lets them), the
     * inbox reads its room rows back from the cache, each with its room.
     */
    @Test
    public void cachedRoomRowShowsOnReopen() throws Exception {
        Activity first = inbox();
        String last = ChatRoomInfoActivityTest.serverRoom(ROOM).getString("msg_text");
        DaoManager.getDaoSession().clear();
        ActivityController<AccountEntryActivity> again = Robolectric.buildActivity(AccountEntryActivity.class, first.getIntent()).setup();
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(again.get(), last), 20000));
        again.pause().stop().destroy();
    }
}
