/*
 * Signs in admin with chat off, opens the notifications tab, marks all notifications read, then
 * taps one. The unread count is read from the directory server through the same network client and
 * request parameters the app uses, so each check sees the server's state rather than the screen's.
 * The after-hook clears the session preferences and reloads UserSession so that the next test
 * starts signed out.
 */
package com.syledor.tapatalkpro.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tools.json.NetworkClient;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User "admin" marks all notifications read (MarkAllReadClickListener), then opens one (NotificationHandler). */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionTest {

    /** Signs out again: the session outlives the test in this process. */
    @After
    public void signOut() {
        // Clearing comes first and reloading second, so the session rereads the now empty
        // preferences.
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
    }

    @Test
    public void markAllReadThenOpenOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final Activity home = openNotifications("admin");
        // The text the row shows for demo following admin, built from the same string resource.
        final String followed = app.getString(R.string.feed_notifiaction_someone_follow_you, "demo");
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.find(home.getWindow().getDecorView(), followed) != null, 15000));

        // Before the action, the server counts one unread You notification.
        assertEquals(1, unreadOnServer(home));
        home.findViewById(R.id.mark_notifications_all_read).performClick();
        // Checked right after the click, with no idling, so the badge count must be stored as 0 by
        // the click itself; the default of -1 tells a missing key apart.
        assertEquals(0, PreferenceUtil.getPreferences(app).getInt("notification_badgenumber", -1));
        // The server's count changes later, so it is polled until it reaches 0.
        assertTrue(TestSupport.idleUntil(() -> unreadOnServer(home) == 0, 10000));

        ForumPmTest.click(ForumPmTest.find(home.getWindow().getDecorView(), followed));
        Intent open = shadowOf(home).getNextStartedActivity();
        // The follow notification must open the public profile screen.
        assertEquals(PublicProfilesActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Signs the user in (chat off) and opens the notifications tab as the app opens it. */
    public static Activity openNotifications(String user) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ObEntryActivityTest.signIn(user);
        // Chat is turned off in the session preferences before the home screen starts.
        PreferenceUtil.getSessionPreferences(app).edit().putBoolean("chat", false).commit();
        return AppStart.show(new Intent(app, AccountEntryActivity.class).putExtra("location_tag", "notification"));
    }

    /** The directory's count of admin's unread You notifications, asked as the app asks it. */
    private static int unreadOnServer(Activity activity) throws Exception {
        // Reads unread_me_count from the me list's data.
        return notifications(activity, "me").getInt("unread_me_count");
    }

    /** The "data" of the directory's notification list ("me", "sub"), asked as the app asks it. */
    public static JSONObject notifications(Activity activity, String list) throws Exception {
        // The answer arrives through the callback, so it is kept in this reference and awaited
        // below.
        final AtomicReference<Object> answer = new AtomicReference<>();
        // The list name ends the request path; the builder adds the AuId and token parameters, as
        // in the app's own calls.
        new NetworkClient(activity).request("https://api.forumapp.example/api/notification/" + list + "/list",
                RequestParamsBuilder.create(activity).withAuId().withToken().toMap(), new NetworkClient.ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        answer.set(response);
                    }
                });
        // Only onSuccess sets the answer, so a failed request leaves it null and the assert fails
        // after ten seconds.
        assertTrue(TestSupport.idleUntil(() -> answer.get() != null, 10000));
        // The response is taken as a JSONObject, and its data object is returned.
        return ((JSONObject) answer.get()).getJSONObject("data");
    }
}
