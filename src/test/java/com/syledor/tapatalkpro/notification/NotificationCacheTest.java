package com.syledor.tapatalkpro.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The You tab keeps its first page on disk: opened again with the directory out of reach, it shows the cached list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCacheTest {

    /** Signs out again: the session outlives the test in this process. */
    @After
    public void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
    }

    @Test
    public void youTabComesBackFromTheCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ObEntryActivityTest.signIn("admin");
        PreferenceUtil.getSessionPreferences(app).edit().putBoolean("chat", false).commit();
        Intent open = new Intent(app, AccountEntryActivity.class).putExtra("location_tag", "notification");
        final String followed = app.getString(R.string.feed_notifiaction_someone_follow_you, "demo");
        final Activity first = AppStart.show(open);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(first, followed), 15000));
        first.finish();

        // Offline: the tab can only show what it kept.
        TestSupport.servers().directory.stop();
        final Activity second = AppStart.show(open);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(second, followed), 5000));
    }
}
