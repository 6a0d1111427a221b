package com.syledor.tapatalkpro.bean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * UserSession's state from the directory's sign-in answers: who counts as signed in, as a silent
 * user, as registered, the flags it keeps, and the signed-out mark.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private UserSession session;

    @Before
    public void freshSession() {
        session = UserSession.getInstance();
        session.load();
    }

    @Test
    public void signInAnswersSetTheSessionState() throws Exception {
        assertFalse(session.isLoggedIn());
        assertTrue(session.isGuest());

        // A silent (device) user: signed in, but no Tapatalk ID of its own.
        session.saveUserInfo(new JSONObject("{\"basic\":{\"au_id\":\"12\",\"token\":\"t1\",\"username\":\"guest12\","
                + "\"is_silent\":1}}"), true);
        assertTrue(session.isLoggedIn());
        assertTrue(session.isSilentLogin());
        assertFalse(session.isTapatalkIdLogin());
        assertFalse(session.isRegistered());

        // The answer without "basic" is the user itself.
        session.saveUserInfo(new JSONObject("{\"username\":\"demo\",\"email\":\"demo@board.example\",\"is_silent\":false,"
                + "\"vip_status\":\"1\",\"confirmed\":\"true\"}"), true);
        assertTrue(session.isTapatalkIdLogin());
        assertTrue(session.isRegistered());
        assertTrue(session.isVip());
        assertTrue(session.isConfirmed());

        // The signed-out mark ends the session until the next sign-in clears it.
        session.putBoolean("tapatalk_user_sign_out", true);
        assertFalse(session.isLoggedIn());
        assertFalse(session.isChatEnabled());
        session.saveUserInfo(new JSONObject("{\"token\":\"t2\"}"), false);
        assertFalse(session.isLoggedIn());
        session.saveUserInfo(new JSONObject("{\"token\":\"t2\"}"), true);
        assertTrue(session.isLoggedIn());
        assertEquals("t2", session.getToken());

        // No token, no session.
        session.putValue("token", "");
        assertFalse(session.isLoggedIn());
    }
}
