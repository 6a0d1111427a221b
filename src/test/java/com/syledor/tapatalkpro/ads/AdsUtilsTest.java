/*
 * Submits the consent value 1 twice through AdsUtils.submitGdprChoice. The first time, with the
 * signed-in session, the stored value becomes 1, ad consent is granted, and a consent event is
 * logged. The second time, after the session's token is replaced, the stored value ends at 0 and
 * consent is withheld. The @After sign-out clears the session for other tests.
 */
package com.syledor.tapatalkpro.ads;

import android.app.Activity;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.ChatSignInTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ad consent choice: stored and applied once the server accepts it, refused (0) when it doesn't. */
@RunWith(RobolectricTestRunner.class)
public class AdsUtilsTest {

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    @Test
    public void consentIsAppliedOnlyWhenTheServerAcceptsIt() throws Exception {
        ChatSignInTest.signIn("demo");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsUtils.submitGdprChoice(activity, 1, false);
        // The submission completes asynchronously, so the test polls up to 10 seconds for the
        // stored value.
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().getGdpr() == 1, 10000));
        assertTrue(UserSession.getInstance().hasAdConsent());
        assertTrue(AdPlacementManagerTest.logged("consent"));

        // A session the server doesn't know (a stale token) is refused: consent falls back to 0.
        UserSession.getInstance().putValue("token", "stale");
        // load() rereads the stored values so the replaced token takes effect in the session.
        UserSession.getInstance().load();
        // Clearing the log means the consent entry awaited below must come from the second
        // submission, not the first.
        ShadowLog.clear();
        AdsUtils.submitGdprChoice(activity, 1, false);
        // The test waits on the log entry because the stored value was already 1. The entry marks
        // that the second request has finished before the value is checked.
        assertTrue(TestSupport.idleUntil(() -> AdPlacementManagerTest.logged("consent"), 10000));
        assertEquals(0, UserSession.getInstance().getGdpr());
        assertFalse(UserSession.getInstance().hasAdConsent());
    }
}
