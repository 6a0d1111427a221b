package com.syledor.tapatalkpro.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivityTest;
import com.syledor.tapatalkpro.chat.ChatSignInTest;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.settings.AdvanceSettingActivity;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.view.TapatalkTipView;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * User "admin" sees on the notifications tab (You) that demo follows them, from the directory stand-in; the tab's
 * tip leads to the push settings, and the tab title counts what is unread.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTabTest {

    /** Signs out again: the session outlives the test in this process. */
    @After
    public void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
    }

    @Test
    public void youTabListsNotifications() throws Exception {
        adminsYouTab(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tipOpensPushSettingsAndTabCountsUnread() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final Activity home = adminsYouTab(app);
        final String followed = app.getString(R.string.feed_notifiaction_someone_follow_you, "demo");

        // the tip tells what it is for and opens the push settings
        TapatalkTipView tip = home.findViewById(R.id.notification_tip);
        assertTrue(AppStart.texts(tip, new ArrayList<String>()).contains(app.getString(R.string.notificationtab_tip_message)));
        tip.performClick();
        assertEquals(AdvanceSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // admin has an unread card on each list, counted on the tab from the account's info; reading one
        // leaves the tab counting the other, which the directory keeps unread
        TabLayout tabs = home.findViewById(R.id.tablayout);
        final String title = app.getString(R.string.tab_notifications);
        assertTrue(TestSupport.idleUntil(() -> (title + " (2)").equals(String.valueOf(tabs.getTabAt(2).getText())), 5000));
        ForumPmTest.click(ForumPmTest.find(home.getWindow().getDecorView(), followed));
        assertTrue(TestSupport.idleUntil(() -> (title + " (1)").equals(String.valueOf(tabs.getTabAt(2).getText())), 5000));
        assertTrue(TestSupport.idleUntil(() -> !unread("follow"), 5000));
        assertTrue(unread("sub"));
    }

    /** admin writes in the room they share with demo; demo's You list tells it, and the card opens the room. */
    @Test
    public void chatMessageCardOpensTheRoom() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ObEntryActivityTest.signIn("demo");
        ChatRoomChatActivityTest.sayAsAdmin("1", "group", "minutes are up");
        final Activity home = youTab(app);
        final String card = "admin " + app.getString(R.string.sent_you_a_message).trim() + " minutes are up";
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, card), 15000));
        ForumPmTest.click(ForumPmTest.find(home.getWindow().getDecorView(), card));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatRoomChatActivity.class.getName(), next.getComponent().getClassName());
        final Activity room = AppStart.show(next);
        assertTrue(TestSupport.idleUntil(() -> "Lobby".equals(String.valueOf(
                ((ChatRoomChatActivity) room).getSupportActionBar().getTitle())), 10000));
        ChatSignInTest.signOut();
    }

    /** Whether the directory stand-in holds admin's notification of the type unread. */
    @SuppressWarnings("unchecked")
    private static boolean unread(String type) throws Exception {
        Object directory = TestSupport.servers().directory;
        synchronized (directory) {
            Object admin = ((Map<Integer, Object>) FeedGalleryActivityTest.get(directory, "accounts")).get(1);
            for (Map<String, Object> n : (List<Map<String, Object>>) FeedGalleryActivityTest.get(admin, "notifications")) {
                if (type.equals(n.get("type"))) return Boolean.TRUE.equals(n.get("unread"));
            }
        }
        return false;
    }

    /** The main screen on its notifications tab (You). */
    private static Activity youTab(Context app) throws Exception {
        return AppStart.show(new Intent(app, AccountEntryActivity.class).putExtra("location_tag", "notification"));
    }

    /** admin, signed in with chat off, on their You list once it shows that demo follows them. */
    private static Activity adminsYouTab(Context app) throws Exception {
        TestSupport.servers();
        final AtomicReference<Boolean> result = new AtomicReference<>();
        new TapatalkIdSignHelper(app).normalSignIn("admin", null, "admin", (success, response) -> result.set(success));
        assertTrue(TestSupport.idleUntil(() -> result.get() != null, 20000));
        PreferenceUtil.getSessionPreferences(app).edit().putBoolean("chat", false).commit();
        final Activity home = youTab(app);
        final String followed = app.getString(R.string.feed_notifiaction_someone_follow_you, "demo");
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, followed), 15000));
        return home;
    }
}
