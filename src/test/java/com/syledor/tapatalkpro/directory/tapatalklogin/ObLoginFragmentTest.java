/*
 * Tests signing in with a user name or email and a password on the join screen in "login" mode.
 * Before each test, a new device opens that screen with the onboarding theme, and the
 * profile-saving flag is set to false. submit first proves that the name field, the password field
 * and the button are actually on screen, and only then types and taps. Correct credentials sign
 * the user in, and the activities that start include AccountEntryActivity. A wrong password or an
 * empty name leaves the user signed out and the screen open.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in with a user name or email and the password, from the login screen the welcome screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ObLoginFragmentTest {

    /**
     * Replaced by openLogin before every test, so no test sees another test's screen.
     */
    private Activity login;

    @Before
    public void openLogin() throws Exception {
        ObEntryActivityTest.newDevice();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObJoinActivity.class);
        intent.putExtra("function", "login");
        intent.putExtra("is_onboarding_theme", true);
        intent.putExtra("tag_bool_is_save_profile", false);
        login = AppStart.show(intent);
    }

    private void submit(String name, String password) {
        for (int id : new int[]{R.id.ob_login_username_et, R.id.ob_login_password_et, R.id.ob_login_begin_button}) {
            // getGlobalVisibleRect returns false for a view with no visible area on screen, so a
            // layout change that hides a control fails here.
            assertTrue(login.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        ((EditText) login.findViewById(R.id.ob_login_username_et)).setText(name);
        ((EditText) login.findViewById(R.id.ob_login_password_et)).setText(password);
        login.findViewById(R.id.ob_login_begin_button).performClick();
    }

    @Test
    public void signInWithEmailOpensAccountEntry() throws Exception {
        submit("demo@127.0.0.1", "demo");
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        assertEquals("demo", UserSession.getInstance().getUsername());
        Intent next = shadowOf(login).getNextStartedActivity();
        // Drains the queue of started intents, skipping each one that is not AccountEntryActivity.
        // The loop stops at a match or when the queue is empty and returns null.
        while (next != null && !AccountEntryActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(login).getNextStartedActivity();
        }
        assertTrue(next != null);
    }

    @Test
    public void wrongPasswordOrEmptyFieldsKeepUserSignedOut() throws Exception {
        submit("demo", "wrong");
        // A condition that is never true makes idleUntil wait out the full 1500 ms, which gives
        // the wrong-password answer time to arrive before the next submit.
        TestSupport.idleUntil(() -> false, 1500);
        submit("", "demo");
        // Same trick with a shorter wait after the empty-name submit, so that any late change
        // would show in the assertions below.
        TestSupport.idleUntil(() -> false, 300);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }
}
