package com.syledor.tapatalkpro.directory.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding entry screen's exits: skip (silent sign-up) and log in. */
@RunWith(RobolectricTestRunner.class)
public class ObEntryActivityTest {

    private Activity entry;

    @Before
    public void startApp() throws Exception {
        entry = welcome();
        assertEquals(ObEntryActivity.class, entry.getClass());
    }

    /**
     * A fresh device (its own ANDROID_ID, which a device has and Robolectric leaves unset) with the
     * stand-ins running and no one signed in; the session re-reads the emptied preferences.
     */
    public static void newDevice() throws Exception {
        TestSupport.servers();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        UserSession.getInstance().load();
    }

    /** A new device's onboarding, the first screen behind the start's licence check. */
    public static Activity welcome() throws Exception {
        newDevice();
        return AppStart.show(new Intent(RuntimeEnvironment.getApplication(), ObEntryActivity.class));
    }

    /** Skips the welcome screen of a new device, which signs in a guest; returns that welcome screen. */
    public static Activity guest() throws Exception {
        Activity welcome = welcome();
        welcome.findViewById(R.id.ob_welcome_skip).performClick();
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        return welcome;
    }

    /** Signs in through the app's sign-in helper as the stand-in's user (password = name). */
    public static void signIn(String user) throws Exception {
        newDevice();
        final boolean[] done = new boolean[2];
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).normalSignIn(user, null, user,
                (success, response) -> {
                    done[0] = true;
                    done[1] = success;
                });
        assertTrue(TestSupport.idleUntil(() -> done[0], 15000));
        assertTrue(done[1]);
    }

    @Test
    public void skipCreatesAnonymousAccountAndOpensAccountEntry() throws Exception {
        entry.findViewById(R.id.ob_welcome_skip).performClick();
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        assertTrue(UserSession.getInstance().getUsername().startsWith("guest"));
        assertFalse(UserSession.getInstance().isRegistered());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(AccountEntryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginOpensJoinScreenForLogin() throws Exception {
        entry.findViewById(R.id.ob_welcome_login_tv).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("login", next.getStringExtra("function"));
        assertEquals(ObJoinActivity.class.getName(), next.getComponent().getClassName());
    }
}
