package com.syledor.tapatalkpro.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User "admin" acts on notification cards (NotificationHandler): a subscribed topic's, a PM's and a conversation's. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCardsTest {

    /** Signs out again: the session outlives the test in this process. */
    @After
    public void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
    }

    @Test
    public void subscriptionCardOpensTopicThenUnsubscribeRemovesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final Activity home = NotificationActionTest.openNotifications("admin");
        final String followed = app.getString(R.string.feed_notifiaction_someone_follow_you, "demo");
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.find(home.getWindow().getDecorView(), followed) != null, 15000));

        ForumPmTest.click(ForumPmTest.find(home.getWindow().getDecorView(), app.getString(R.string.notificationtab_subscriptions)));
        assertTrue(TestSupport.idleUntil(() -> card(home) != null, 15000));
        assertEquals(1, subsOnServer(home));

        ForumPmTest.click(card(home));
        final AtomicReference<Intent> opened = new AtomicReference<>();
        assertTrue(TestSupport.idleUntil(() -> {
            opened.compareAndSet(null, shadowOf(home).getNextStartedActivity());
            return opened.get() != null;
        }, 15000));
        assertTrue(opened.get().getComponent().getClassName(), opened.get().getComponent().getClassName().endsWith("ThreadActivity"));

        View row = card(home);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(actions);
        assertEquals("unsubscribe", shadowOf(actions).getItems()[0].toString());
        shadowOf(actions).clickOnItem(0);
        assertTrue(TestSupport.idleUntil(() -> card(home) == null && subsOnServer(home) == 0, 15000));
    }

    @Test
    public void messageCardsOpenThePmAndTheConversation() throws Exception {
        final Activity home = NotificationActionTest.openNotifications("admin");
        String[][] cards = {{"A pm about the meetup", PMContentActivity.class.getName()},
                {"A conv about the meetup", TkConversationActivity.class.getName()}};
        for (final String[] card : cards) {
            assertTrue(TestSupport.idleUntil(() -> findContaining(home.getWindow().getDecorView(), card[0]) != null, 15000));
            ForumPmTest.click(findContaining(home.getWindow().getDecorView(), card[0]));
            assertEquals(card[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The shown Subscriptions card about the topic "Board rules", or null. */
    private static View card(Activity activity) {
        return findContaining(activity.getWindow().getDecorView(), "Board rules");
    }

    private static View findContaining(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** How many Subscriptions notifications the directory holds for admin, asked as the app asks. */
    private static int subsOnServer(Activity activity) throws Exception {
        return NotificationActionTest.notifications(activity, "sub").getJSONArray("notifications").length();
    }
}
