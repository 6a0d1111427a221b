package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.action.forumpm.SearchUserAction;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding a person to chat with, from the inbox's "new chat": a typed name is searched on the forum and the
 * member found can be picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchUserActivityTest {

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    /**
     * Signs demo in to the forum and to chat, opens the person search from the inbox's "new chat", types
     * query and picks the member shown as name; returns the intent of the room this opens.
     */
    static Intent pickFromSearch(String query, String name) throws Exception {
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.custom_searchview_edittext)).setText(query);
        ForumHomeTest.waitFor(search, name);
        ForumPmTest.click(ForumHomeTest.find(search.getWindow().getDecorView(), name));
        final Intent[] next = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(search).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    /** Signs demo in to the forum and to chat and opens the person search from the inbox's "new chat". */
    static Activity openSearch() throws Exception {
        ChatSignInTest.signInToChat("demo");
        ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity inbox = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), AccountEntryActivity.class)
                .putExtra("location_tag", "inbox"));
        assertTrue(TestSupport.idleUntil(() -> shadowOf(inbox).getOptionsMenu() != null, 10000));
        Menu menu = shadowOf(inbox).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (inbox.getString(R.string.new_chat).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                shadowOf(inbox).clickMenuItem(menu.getItem(i).getItemId());
            }
        }
        Intent[] opened = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (opened[0] = shadowOf(inbox).getNextStartedActivity()) != null, 10000));
        Activity search = AppStart.show(opened[0]);
        assertEquals(ChatSearchUserActivity.class, search.getClass());
        return search;
    }

    @Test
    public void typedNameFindsForumMemberToChatWith() throws Exception {
        Intent room = pickFromSearch("adm", "admin");
        assertEquals(ChatRoomChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(ChatManager.buildThreadId("1"), ((BThread) room.getSerializableExtra("bthread")).getEntityID());
    }

    /** A name that matches no member: once the forum has answered, the list's loading row goes. */
    @Test
    public void searchThatFindsNobodyStopsLoading() throws Exception {
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.custom_searchview_edittext)).setText("nobodyhere");
        RecyclerView list = search.findViewById(R.id.chat_search_user_recylerview);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 0, 10000));
    }

    /** A search whose matches (admin, demo) span two pages of one: the total is the forum's count, not the page's. */
    @Test
    public void searchReportsForumsTotalNotPageSize() throws Exception {
        ForumStatus status = ForumHomeTest.open(ForumHomeTest.forum("demo")).getForumStatus();
        final String[] total = new String[1];
        final int[] shown = new int[1];
        new SearchUserAction(status, RuntimeEnvironment.getApplication(), (users, count, errMsg) -> {
            shown[0] = users.size();
            total[0] = count;
        }).search("m", 1, 1, null);
        assertTrue(TestSupport.idleUntil(() -> total[0] != null, 10000));
        assertEquals(1, shown[0]);
        assertEquals("2", total[0]);
    }
}
