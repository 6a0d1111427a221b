/*
 * Builds TkMessagingService with Robolectric, feeds it RemoteMessage objects built from string key
 * and value pairs, and reads the posted notifications back through ShadowNotificationManager.
 * Before each test a forum with FORUM_ID is saved and the push-notification table is emptied.
 * Checks cover titles, texts and the intent saved in each contentIntent. They also cover how later
 * pushes replace or fold into a notification already shown, a per-forum push setting, and clearing
 * when the inbox opens.
 */
package com.syledor.tapatalkpro.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.fcm.TkMessagingService;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push handed to the app's messaging service becomes a system notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The saved forum's id; pushes send it as "fid", so they name a forum the app already knows.
     */
    private static final int FORUM_ID = 4242;
    private Context app;
    private TkMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TapatalkForum forum = new TapatalkForum();
        forum.setId(FORUM_ID);
        forum.setName("Stand-in forum");
        forum.setUrl("http://localhost/forum");
        // Without a saved forum, a push's fid would name no known forum.
        ForumRepository.saveForums(Collections.singletonList(forum));
        DaoManager.getPushNotificationDao().deleteAll(); // the app's database outlives a test
        // create() runs the service's onCreate before any message is delivered.
        service = Robolectric.buildService(TkMessagingService.class).create().get();
        // Shadow of the system notification manager, whose list of posted notifications the tests
        // read.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void push(String... pairs) {
        Bundle data = new Bundle();
        // Arguments alternate key and value, so ("type", "pm", "fid", "4242") gives type=pm and
        // fid=4242; an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        // Calls onMessageReceived directly on the test thread, so the checks that follow a push
        // need no wait.
        service.onMessageReceived(new RemoteMessage(data));
    }

    private static String title(Notification n) {
        // A missing title becomes the string "null", so comparisons fail instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void privateMessagePushShowsNotificationThatOpensTheMessage() {
        push("type", "pm", "fid", String.valueOf(FORUM_ID), "did", "7", "author", "demo", "content", "Hello there");

        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        // The title is the author followed by the resource string, with no separator added here.
        assertEquals("demo" + app.getString(R.string.pm_notification_no_name), title(shown));
        assertEquals("Hello there", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // getSavedIntent returns the Intent that the PendingIntent wraps.
        assertEquals(PMContentActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messagesGroupAndSwitchedOffTypesStaySilent() {
        push("type", "pm", "fid", String.valueOf(FORUM_ID), "did", "7", "author", "demo", "content", "one");
        push("type", "conv", "fid", String.valueOf(FORUM_ID), "did", "8", "author", "admin", "content", "two");
        // pm and conv share one notification, now a summary of both
        assertEquals(1, notifications.size());
        Notification summary = notifications.getAllNotifications().get(0);
        // The title is formatted with a count of 2, one for each message.
        assertEquals(app.getString(R.string.x_new_messages, 2), title(summary));
        String senders = String.valueOf(summary.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(senders, senders.contains("demo") && senders.contains("admin"));

        // a like while the forum's like setting is off shows nothing
        PreferenceUtil.getPrefs(app).edit().putBoolean(FORUM_ID + "pushsetting_like", false).commit();
        // The setting key is the forum id followed by "pushsetting_like", so here
        // "4242pushsetting_like".
        push("type", "like", "fid", String.valueOf(FORUM_ID), "did", "1", "pid", "2", "author", "demo");
        // The count stays at 1, so the like posted nothing new.
        assertEquals(1, notifications.size());
    }

    /** The shown notification with this title, or null. */
    private Notification shown(String title) {
        for (Notification n : notifications.getAllNotifications()) {
            // Returns the first notification whose title matches.
            if (title.equals(title(n))) return n;
        }
        return null;
    }

    /** The shown notification with this text, or null. */
    private Notification withText(String text) {
        for (Notification n : notifications.getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void postActionSubscriptionTopicAndEmailPushesShowTheirNotifications() throws Exception {
        // The same fid string is sent with every push in this test.
        String fid = String.valueOf(FORUM_ID);
        // a post action replaces the one shown before; each opens the post its own way
        push("type", "like", "fid", fid, "did", "1", "pid", "2", "author", "demo", "title", "Welcome");
        // shown returns null for an unknown title, and opens then throws, so a missing
        // notification ends the test with an error.
        Intent like = opens(shown("demo" + app.getString(R.string.notificationme_likeyourpost)));
        assertEquals(ThreadActivity.class.getName(), like.getComponent().getClassName());
        // The action joins the type tag, the fid and the did with "|", here "viewlike|4242|1".
        assertEquals("viewlike|" + fid + "|1", like.getAction());
        push("type", "thank", "fid", fid, "did", "1", "pid", "3", "author", "admin", "title", "Welcome");
        // Only one notification remains, so the thank has replaced the like.
        assertEquals(1, notifications.size());
        assertEquals("admin" + app.getString(R.string.notificationme_thankedyourpost),
                title(notifications.getAllNotifications().get(0)));
        push("type", "quote", "fid", fid, "did", "1", "pid", "4", "author", "demo", "title", "Welcome");
        Intent quote = opens(shown("demo" + app.getString(R.string.notificationme_quotedyoupost)));
        assertTrue(quote.getBooleanExtra("viewQuote", false));
        push("type", "tag", "fid", fid, "did", "1", "pid", "5", "author", "demo", "title", "Welcome");
        // The tag push has likewise replaced the quote's notification.
        assertEquals(1, notifications.size());
        assertEquals("tagquote|" + fid + "|1",
                opens(shown("demo" + app.getString(R.string.notificationme_mentionedyou))).getAction());

        // a subscribed topic's reply, then a new topic: the two become one summary opening the notifications tab
        push("type", "sub", "fid", fid, "did", "9", "pid", "10", "author", "demo", "title", "Rules", "content", "Read them");
        Notification sub = shown("Rules");
        // The text is the author, a colon and a space, then the content.
        assertEquals("demo: Read them", String.valueOf(sub.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("2", opens(sub).getStringExtra("openMode"));
        push("type", "newtopic", "fid", fid, "did", "11", "author", "admin", "title", "News", "content", "Hi");
        // Once the new topic arrives, the reply's notification is no longer shown on its own.
        assertEquals(null, shown("Rules"));
        // The summary is found by its text, formatted with the count 2.
        Notification summary = withText(app.getString(R.string.you_have_x_message_no_fname, 2));
        assertEquals(SlidingMenuActivity.class.getName(), opens(summary).getComponent().getClassName());
        assertEquals(13, opens(summary).getIntExtra("page_type", 0));

        // a recommended topic (its forum from the directory) and an email confirmation reminder
        TestSupport.servers();
        // This push has no fid, so its forum comes from the directory server and the check waits
        // up to 15 seconds.
        push("type", "toptopic", "pick_title", "Top pick", "pick_content", "Worth a read");
        assertTrue(TestSupport.idleUntil(() -> shown("Top pick") != null, 15000));
        Intent pick = opens(shown("Top pick"));
        assertEquals(ThreadActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("view_toptopic", false));
        // The reminder is found by its text, which is the push's "msg" value.
        push("type", "activation", "msg", "Please confirm your email");
        Notification confirm = withText("Please confirm your email");
        assertEquals(AccountEntryActivity.class.getName(), opens(confirm).getComponent().getClassName());
        assertTrue(opens(confirm).getBooleanExtra("show_confirm_email_dialog", false));
    }

    @Test
    public void subscriptionSummaryCountsAllAndOpensTheNewestForum() {
        TapatalkForum other = new TapatalkForum();
        // The second forum's id is FORUM_ID + 1, that is 4243.
        other.setId(FORUM_ID + 1);
        other.setName("Other forum");
        other.setUrl("http://localhost/other");
        ForumRepository.saveForums(Collections.singletonList(other));
        push("type", "sub", "fid", String.valueOf(FORUM_ID), "did", "9", "pid", "10", "author", "demo", "title", "Rules", "content", "Read them");
        push("type", "newtopic", "fid", String.valueOf(FORUM_ID), "did", "11", "author", "admin", "title", "News", "content", "Hi");
        // a reply in the other forum: the summary now tells three updates and opens that forum
        push("type", "sub", "fid", String.valueOf(FORUM_ID + 1), "did", "12", "pid", "13", "author", "demo", "title", "Cars", "content", "Mine is red");
        // Three pushes across two forums give a count of 3 in both the text and the title.
        Notification summary = withText(app.getString(R.string.you_have_x_message_no_fname, 3));
        assertEquals(app.getString(R.string.x_updates, 3), title(summary));
        // The summary opens the forum of the newest push, 4243, not the first one's.
        assertEquals(FORUM_ID + 1, (int) ((TapatalkForum) opens(summary).getSerializableExtra("forum")).getId());
    }

    @Test
    public void openingTheInboxClearsMessageNotifications() throws Exception {
        push("type", "pm", "fid", String.valueOf(FORUM_ID), "did", "7", "author", "demo", "content", "Hello there");
        assertEquals(1, notifications.size());

        // Opening the main screen on its inbox clears the message notifications asynchronously, so
        // the check below waits up to 10 seconds.
        AppStart.show(new Intent(app, AccountEntryActivity.class).putExtra("location_tag", "inbox"));
        assertTrue(TestSupport.idleUntil(() -> notifications.size() == 0, 10000));
        // The stored push records are deleted as well, not only the shown notification.
        assertTrue(DaoManager.getPushNotificationDao().loadAll().isEmpty());
    }
}
