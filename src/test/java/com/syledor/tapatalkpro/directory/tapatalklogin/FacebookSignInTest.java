/*
 * Signs in through the Facebook button twice. The first time it starts from GoogleSignInTest's
 * login screen with an email the directory already knows. The second time it starts at the end of
 * onboarding with a new email, which goes through the avatar step. The device's account is set in
 * the system property named by LoginManager.ACCOUNT_PROPERTY and cleared after each test. The
 * Facebook screen is started for a result, shown, and its result handed back to the starting
 * screen through receiveResult; then the session is polled until it is signed in.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.Activity;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingFlowTest;
import com.syledor.tapatalkpro.directory.tapatalklogin.facebook.FacebookLoginActivity;
import com.syledor.tapatalkpro.settings.AccountSettingsTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in with the device's Facebook account from the onboarding screen's log-in page. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @After
    public void noAccount() {
        // Clearing the property keeps the next test from inheriting this test's account.
        System.clearProperty(LoginManager.ACCOUNT_PROPERTY);
    }

    @Test
    public void knownEmailSignsIntoItsAccount() throws Exception {
        System.setProperty(LoginManager.ACCOUNT_PROPERTY, "admin@127.0.0.1");
        Activity login = GoogleSignInTest.loginScreen();
        login.findViewById(R.id.ob_oauth_facebook_layout).performClick();

        // the Facebook login screen answers with the account's token and email
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        // The result must come back under this request code.
        assertEquals(100, facebook.requestCode);
        Activity fb = AppStart.show(facebook.intent);
        assertEquals(FacebookLoginActivity.class, fb.getClass());
        // The Facebook screen finishes on its own once it has the account's answer.
        assertTrue(TestSupport.idleUntil(fb::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
        // Robolectric does not pass results between shown activities by itself, so the result code
        // and intent are delivered to the login screen by hand.
        shadowOf(login).receiveResult(facebook.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());

        // Signing in finishes asynchronously, so the session is polled.
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        assertEquals("admin", UserSession.getInstance().getUsername());
    }

    @Test
    public void newAccountAfterOnboardingKeepsItsChoices() throws Exception {
        System.setProperty(LoginManager.ACCOUNT_PROPERTY, "fiona@127.0.0.1");
        // The whole onboarding runs first, so the picked interest exists when the new account is
        // created.
        Activity end = OnboardingFlowTest.endScreen();
        end.findViewById(R.id.ob_oauth_facebook_layout).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(end).getNextStartedActivityForResult();
        Activity fb = AppStart.show(facebook.intent);
        assertTrue(TestSupport.idleUntil(fb::isFinishing, 15000));
        shadowOf(end).receiveResult(facebook.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());

        // a new email: the avatar step, without a picture, sends the default avatar
        assertTrue(TestSupport.idleUntil(() -> shadowOf(end).peekNextStartedActivity() != null, 15000));
        Activity avatarStep = AppStart.show(shadowOf(end).getNextStartedActivity());
        // The user name field is prefilled with the part of the email before the @.
        assertEquals("fiona", ((EditText) avatarStep.findViewById(R.id.onboarding_avatar_username)).getText().toString());
        avatarStep.findViewById(R.id.onboarding_avatar_btn).performClick();
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        assertEquals("fiona", UserSession.getInstance().getUsername());
        // the directory's new account holds the interest picked in onboarding, and the avatar
        assertTrue(AccountSettingsTest.serverUserInfo().contains("\"technology\""));
        assertTrue(avatarKept());
    }

    /** Whether the signed-in user's avatar on the directory is a file it keeps and serves. */
    static boolean avatarKept() throws Exception {
        // Reads data.basic.avatar from the directory's user info.
        String avatar = new JSONObject(AccountSettingsTest.serverUserInfo()).getJSONObject("data")
                .getJSONObject("basic").getString("avatar");
        // An avatar URL outside the directory's files path is not a file the directory keeps, so
        // the method returns false without fetching it.
        if (!avatar.startsWith(TestSupport.servers().directoryUrl + "/files/")) return false;
        try (InputStream in = new URL(avatar).openStream()) {
            // The avatar counts as kept only when its download is non-empty.
            return in.readAllBytes().length > 0;
        }
    }
}
