package com.syledor.tapatalkpro.inbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.core.app.AppHelpers;

import com.google.android.material.tabs.TabLayout;
import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In the Inbox tab "mark all read" clears the unread badge; a forum's chat room opens and is hidden; a
 * conversation's row is dated and follows what its screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxActionsTest {

    /** Signs out again: the session outlives the test in this process. */
    @After
    public void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
    }

    /** The Inbox tab's title as the tab bar shows it. */
    static String inboxTab(Activity home) {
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
        // and shows the message its row tells
        Activity opened = AppStart.show(room);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(opened, chat), 10000));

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

    @Test
    public void conversationRowIsDatedAndFollowsItsScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final Activity home = InboxTest.openInbox("demo");
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, "Meetup"), 20000));
        // the row is dated by the conversation's newest message on the forum
        Object meetup = meetup();
        List<?> messages = (List<?>) FeedGalleryActivityTest.get(meetup, "messages");
        long sent = ((Date) FeedGalleryActivityTest.get(messages.get(messages.size() - 1), "time")).getTime() / 1000;
        View row = ForumPmTest.find(home.getWindow().getDecorView(), "Meetup");
        while (!row.isClickable()) row = (View) row.getParent();
        List<String> texts = AppStart.texts(row, new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains(AppHelpers.formatRelativeTime(app, sent)) || texts.contains(AppHelpers.formatDateTime(app, sent)));

        // opened from its row and replied to: the row shows the reply
        ForumPmTest.click(ForumPmTest.find(home.getWindow().getDecorView(), "Meetup"));
        final Activity detail = AppStart.show(shadowOf(home).getNextStartedActivity());
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(detail, "Shall we meet on Friday?"), 10000));
        ((EditText) detail.findViewById(R.id.quickqeply)).setText("Friday works for me.");
        detail.findViewById(R.id.reply).performClick();
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, "Friday works for me."), 10000));

        // marked unread on its screen: the forum holds it unread, and the tab counts it at once
        final String read = inboxTab(home);
        shadowOf(detail).clickMenuItem(1);
        assertTrue(TestSupport.idleUntil(() -> !inboxTab(home).equals(read), 10000));
        assertEquals(app.getString(R.string.tab_inbox) + " (" + (unread(read) + 1) + ")", inboxTab(home));
        assertTrue(((Set<?>) FeedGalleryActivityTest.get(meetup, "unreadFor")).contains(2));
    }

    /** The count a tab title shows in brackets, 0 without one. */
    private static int unread(String tab) {
        return tab.endsWith(")") ? Integer.parseInt(tab.substring(tab.lastIndexOf('(') + 1, tab.length() - 1)) : 0;
    }

    /** The forum stand-in's conversation "Meetup". */
    @SuppressWarnings("unchecked")
    private static Object meetup() throws Exception {
        Object data = FeedGalleryActivityTest.get(TestSupport.servers().forum, "data");
        for (Object c : ((Map<String, Object>) FeedGalleryActivityTest.get(data, "conversations")).values()) {
            if ("Meetup".equals(FeedGalleryActivityTest.get(c, "subject"))) return c;
        }
        return null;
    }

    /** The inbox's stored row of the forum's chat room, or null. */
    private static CachedMessage forumRoomRow() {
        return DaoManager.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.Msg_id.eq("forum-group-chat-1")).unique();
    }
}
