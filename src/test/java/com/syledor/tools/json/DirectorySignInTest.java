package com.syledor.tools.json;

import android.content.Context;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The directory sign-in job: TapatalkIdSignHelper's sign-in (as the login screen calls it) goes
 * through SignInHelper and NetworkClient to the directory stand-in, and the answer becomes the
 * app's UserSession; a refused sign-in leaves the user signed out and says why.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectorySignInTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSession() throws Exception {
        TestSupport.servers();
        UserSession.getInstance().load();
    }

    private boolean signIn(String user, String email, String password) throws Exception {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        new TapatalkIdSignHelper(app).normalSignIn(user, email, password, new TapatalkIdSignHelper.SignInCallback() {
            @Override
            public void onSignInResult(boolean success, com.syledor.tapatalkpro.net.ApiResponse response) {
                result.set(success);
            }
        });
        assertTrue(TestSupport.idleUntil(() -> result.get() != null, 20000));
        return result.get();
    }

    @Test
    public void signInStartsTheSession() throws Exception {
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(signIn("demo", null, "demo"));
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertTrue(session.isTapatalkIdLogin());
        assertEquals("demo", session.getUsername());
        assertTrue(session.getAuId() > 0);
        assertEquals(TapatalkIdSignHelper.TIDSignActionType.SIGN_IN, session.getSignActionType());
    }

    @Test
    public void wrongPasswordIsRefusedAndShown() throws Exception {
        assertFalse(signIn("demo", null, "wrong"));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
    }
}
