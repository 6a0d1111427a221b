package com.syledor.tapatalkpro.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Inbox tab lists the conversations of the synced forum account (MessageLoader), opens one and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /** Signs out again: the session outlives the test in this process. */
    @After
    public void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
    }

    @Test
    public void inboxListsOpensAndDeletesAConversation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();

        // as the app opens it: the account info sync brings demo's forum account (no password), and
        // the inbox signs in to the forum with the app account (sign_in with a dynamic token)
        final Activity home = openInbox("demo");
        // the stand-in forum has conversations, so its inbox is read with get_conversations
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, "Meetup"), 20000));
        assertTrue(ForumPmTest.shows(home, "Shall we meet on Friday?"));
        TapatalkForum forum = new ForumManager().getForumById(app, "1");
        assertTrue(forum != null && !forum.hasPassword());

        // a tap opens the conversation
        ForumPmTest.click(ForumPmTest.find(home.getWindow().getDecorView(), "Meetup"));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(TkConversationActivity.class.getName(), open.getComponent().getClassName());

        // a long press offers to delete it; confirmed, it leaves the list, and a refresh from the forum
        // doesn't bring it back
        longPress(home, "Meetup");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> !ForumPmTest.shows(home, "Meetup"), 5000));
        SwipeRefreshLayout swipe = refresh(home);
        assertTrue(TestSupport.idleUntil(() -> !swipe.isRefreshing(), 20000));
        assertTrue(!ForumPmTest.shows(home, "Meetup"));
    }

    /** Signs the user in and opens the Inbox tab as the app opens it. */
    public static Activity openInbox(String user) throws Exception {
        ObEntryActivityTest.signIn(user);
        return AppStart.show(new Intent(RuntimeEnvironment.getApplication(), AccountEntryActivity.class)
                .putExtra("location_tag", "inbox"));
    }

    /** Long-presses the list row showing the text. */
    public static void longPress(Activity home, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = ForumPmTest.find(home.getWindow().getDecorView(), text);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
    }

    /** Pulls the Inbox tab to refresh; returns its swipe layout, refreshing until the reload ends. */
    public static SwipeRefreshLayout refresh(Activity home) {
        InboxFragment inbox = null;
        for (Fragment f : ((AccountEntryActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof InboxFragment) inbox = (InboxFragment) f;
        }
        SwipeRefreshLayout swipe = inbox.getView().findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        inbox.onRefresh();
        return swipe;
    }
}
