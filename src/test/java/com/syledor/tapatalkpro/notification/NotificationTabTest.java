package com.syledor.tapatalkpro.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;

/** User "admin" sees on the notifications tab (You) that demo follows them, from the directory stand-in. */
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
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.servers();
        final AtomicReference<Boolean> result = new AtomicReference<>();
        new TapatalkIdSignHelper(app).normalSignIn("admin", null, "admin", (success, response) -> result.set(success));
        assertTrue(TestSupport.idleUntil(() -> result.get() != null, 20000));
        PreferenceUtil.getSessionPreferences(app).edit().putBoolean("chat", false).commit();

        final Activity home = AppStart.show(new Intent(app, AccountEntryActivity.class)
                .putExtra("location_tag", "notification"));
        final String followed = app.getString(R.string.feed_notifiaction_someone_follow_you, "demo");
        assertTrue(TestSupport.idleUntil(() -> AppStart.texts(home.getWindow().getDecorView(),
                new ArrayList<String>()).contains(followed), 15000));
    }
}
