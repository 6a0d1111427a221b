package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.tapatalklogin.facebook.FacebookLoginActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in with the device's Facebook account from the onboarding screen's log-in page. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @After
    public void noAccount() {
        System.clearProperty(LoginManager.ACCOUNT_PROPERTY);
    }

    @Test
    public void knownEmailSignsIntoItsAccount() throws Exception {
        System.setProperty(LoginManager.ACCOUNT_PROPERTY, "admin@127.0.0.1");
        Activity login = GoogleSignInTest.loginScreen();
        login.findViewById(R.id.ob_oauth_facebook_layout).performClick();

        // the Facebook login screen answers with the account's token and email
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(100, facebook.requestCode);
        Activity fb = AppStart.show(facebook.intent);
        assertEquals(FacebookLoginActivity.class, fb.getClass());
        assertTrue(TestSupport.idleUntil(fb::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
        shadowOf(login).receiveResult(facebook.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());

        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        assertEquals("admin", UserSession.getInstance().getUsername());
    }
}
