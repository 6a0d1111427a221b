/*
 * Drives Google sign-in from the onboarding log-in page under Robolectric. A system property
 * chooses the email that the Google sign-in path reports. The welcome screen's log-in link opens
 * the log-in screen, and tapping the Google option starts the account picker for a result, which
 * the test answers with RESULT_OK. A known email ends signed in straight away. A new email first
 * passes the avatar step, whose user name field is prefilled with the part of the email before
 * "@", and only then is the account made.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.directory.onboarding.ObUploadAvatarActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in or up with the device's Google account from the onboarding screen's log-in page. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    /** The log-in screen the welcome screen of a new device opens. */
    public static Activity loginScreen() throws Exception {
        // Each caller starts from the welcome screen of a new device, so earlier sign-ins do not
        // leak into the flow.
        Activity welcome = ObEntryActivityTest.welcome();
        welcome.findViewById(R.id.ob_welcome_login_tv).performClick();
        // getNextStartedActivity takes the intent that the click queued, and AppStart.show brings
        // that intent up as a live activity.
        return AppStart.show(shadowOf(welcome).getNextStartedActivity());
    }

    /** Opens log-in from the welcome screen, picks Google and answers its picker with the account. */
    private Activity signInWithGoogle(String email) throws Exception {
        // Set before the log-in screen opens, so the account that the Google path reads is this
        // email when the picker's result comes back.
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, email);
        Activity login = loginScreen();
        login.findViewById(R.id.ob_oauth_google_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // Pins the request code that the picker is started with. If the code changes, the test
        // fails here rather than failing later with a result that is never delivered.
        assertEquals(4097, picker.requestCode);
        // The result Intent carries no extras, because the account comes from the property set
        // above.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        return login;
    }

    @Test
    public void knownEmailSignsIntoItsAccount() throws Exception {
        signInWithGoogle("demo@127.0.0.1");
        // Sign-in finishes asynchronously, so the session is polled for up to 15 s instead of
        // being read once.
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        assertEquals("demo", UserSession.getInstance().getUsername());
    }

    @Test
    public void newEmailCreatesAccountAfterAvatarStep() throws Exception {
        Activity login = signInWithGoogle("gina@127.0.0.1");
        // peekNextStartedActivity only looks and does not consume, so the same intent is still
        // there for getNextStartedActivity on the next line.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 15000));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ObUploadAvatarActivity.class.getName(), next.getComponent().getClassName());
        Activity avatarStep = AppStart.show(next);
        assertEquals("gina", ((EditText) avatarStep.findViewById(R.id.onboarding_avatar_username)).getText().toString());
        avatarStep.findViewById(R.id.onboarding_avatar_btn).performClick();
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        assertEquals("gina", UserSession.getInstance().getUsername());
        assertEquals("gina@127.0.0.1", UserSession.getInstance().getEmail());
    }
}
