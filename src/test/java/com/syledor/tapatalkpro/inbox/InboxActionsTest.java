package com.syledor.tapatalkpro.inbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import com.google.android.material.tabs.TabLayout;
import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.MessageDao;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In the Inbox tab "mark all read" clears the unread badge; a forum's chat room opens and is hidden. */
@RunWith(RobolectricTestRunner.class)
public class InboxActionsTest {

    /** Signs out again: the session outlives the test in this process. */
    @After
    public void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
    }

    /** The Inbox tab's title as the tab bar shows it. */
    private static String inboxTab(Activity home) {
        TabLayout tabs = home.findViewById(R.id.tablayout);
        return String.valueOf(tabs.getTabAt(1).getText());
    }

    @Test
    public void markAllReadThenHideTheForumChatRoom() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final Activity home = InboxTest.openInbox("demo");
        final String chat = "Welcome to the forum's chat";
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, "Meetup") && ForumPmTest.shows(home, chat), 20000));
        // demo has read neither the conversation "Meetup" nor the forum's chat room
        final String title = app.getString(R.string.tab_inbox);
        assertTrue(TestSupport.idleUntil(() -> inboxTab(home).equals(title + " (2)"), 10000));

        home.findViewById(R.id.mark_read).performClick();
        assertTrue(TestSupport.idleUntil(() -> inboxTab(home).equals(title), 10000));

        // a tap opens the room
        ForumPmTest.click(ForumPmTest.find(home.getWindow().getDecorView(), chat));
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatRoomChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("forum-group-chat-1", ((BThread) room.getSerializableExtra("bthread")).getEntityID());

        // a long press on the forum's chat room offers to hide it; hidden, it leaves the list, and a
        // refresh from the chat server doesn't bring it back
        InboxTest.longPress(home, chat);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        int hide = 0;
        while (!app.getString(R.string.hide).equals(items.getItem(hide))) hide++;
        shadowOf(menu).clickOnItem(hide);
        assertTrue(TestSupport.idleUntil(() -> !ForumPmTest.shows(home, chat) && forumRoomRow() == null, 5000));
        InboxTest.refresh(home);
        // the refresh brings the room list again: the room's row is back, kept hidden, and the
        // servers keep everything read
        assertTrue(TestSupport.idleUntil(() -> forumRoomRow() != null, 20000));
        assertEquals(2, (int) forumRoomRow().getChatRoomVisibleStatus());
        assertTrue(!TestSupport.idleUntil(() -> ForumPmTest.shows(home, chat) || !inboxTab(home).equals(title), 3000));
        assertTrue(ForumPmTest.shows(home, "Meetup"));
    }

    /** The inbox's stored row of the forum's chat room, or null. */
    private static CachedMessage forumRoomRow() {
        return DaoManager.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.Msg_id.eq("forum-group-chat-1")).unique();
    }
}
