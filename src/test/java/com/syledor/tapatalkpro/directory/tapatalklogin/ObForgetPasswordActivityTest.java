/*
 * Covers the "forgot password" link on the log-in screen. openReset puts a new device into the
 * join screen in "login" mode, types text into the user name field, taps the link and checks that
 * the reset screen opens. A known email makes the reset screen close, with a toast naming the
 * address. Text that is not an email is refused at once with the format toast. A well-formed but
 * unknown email gets a "No account" toast, and the screen stays open.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password from the login screen's "forgot password" link. */
@RunWith(RobolectricTestRunner.class)
public class ObForgetPasswordActivityTest {

    private Activity openReset(String typed) throws Exception {
        ObEntryActivityTest.newDevice();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObJoinActivity.class);
        intent.putExtra("function", "login");
        Activity login = AppStart.show(intent);
        ((EditText) login.findViewById(R.id.ob_login_username_et)).setText(typed);
        login.findViewById(R.id.ob_login_forget_password_tv).performClick();
        Activity reset = AppStart.show(shadowOf(login).getNextStartedActivity());
        // Fails fast if the link opens any other screen.
        assertEquals(ObForgetPasswordActivity.class, reset.getClass());
        return reset;
    }

    @Test
    public void knownEmailGetsResetMail() throws Exception {
        Activity reset = openReset("demo@127.0.0.1");
        reset.findViewById(R.id.tid_reset_pwd_reset).performClick();
        // The method reference polls isFinishing, because the reset screen closes itself only
        // after the server accepts the email.
        assertTrue(TestSupport.idleUntil(reset::isFinishing, 15000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("demo@127.0.0.1"));
    }

    @Test
    public void badOrUnknownEmailKeepsScreenOpen() throws Exception {
        Activity reset = openReset("not-an-email");
        reset.findViewById(R.id.tid_reset_pwd_reset).performClick();
        // Read without waiting, because the format check runs synchronously inside the click.
        assertEquals(reset.getString(R.string.tapatalkid_username_format), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.tid_reset_pwd_email_address)).setText("nobody@127.0.0.1");
        reset.findViewById(R.id.tid_reset_pwd_reset).performClick();
        // The unknown-email answer comes back asynchronously, so the toast text is polled.
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("No account"), 15000));
        assertFalse(reset.isFinishing());
    }
}
