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
import com.syledor.tapatalkpro.forumdb.ForumRepository;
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
        ForumRepository.saveForums(Collections.singletonList(forum));
        DaoManager.getPushNotificationDao().deleteAll(); // the app's database outlives a test
        service = Robolectric.buildService(TkMessagingService.class).create().get();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void push(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void privateMessagePushShowsNotificationThatOpensTheMessage() {
        push("type", "pm", "fid", String.valueOf(FORUM_ID), "did", "7", "author", "demo", "content", "Hello there");

        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("demo" + app.getString(R.string.pm_notification_no_name), title(shown));
        assertEquals("Hello there", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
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
        assertEquals(app.getString(R.string.x_new_messages, 2), title(summary));
        String senders = String.valueOf(summary.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(senders, senders.contains("demo") && senders.contains("admin"));

        // a like while the forum's like setting is off shows nothing
        PreferenceUtil.getPrefs(app).edit().putBoolean(FORUM_ID + "pushsetting_like", false).commit();
        push("type", "like", "fid", String.valueOf(FORUM_ID), "did", "1", "pid", "2", "author", "demo");
        assertEquals(1, notifications.size());
    }

    @Test
    public void openingTheInboxClearsMessageNotifications() throws Exception {
        push("type", "pm", "fid", String.valueOf(FORUM_ID), "did", "7", "author", "demo", "content", "Hello there");
        assertEquals(1, notifications.size());

        AppStart.show(new Intent(app, AccountEntryActivity.class).putExtra("location_tag", "inbox"));
        assertTrue(TestSupport.idleUntil(() -> notifications.size() == 0, 10000));
        assertTrue(DaoManager.getPushNotificationDao().loadAll().isEmpty());
    }
}
