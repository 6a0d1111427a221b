/*
 * Checks that a guest who later signs up keeps the same account. It enters as a guest, records the
 * guest's account id and confirms the session is not registered. It then opens the Me tab, taps
 * the sign-up card and follows the intent into the join screen in "sign_up" mode. After filling in
 * email and password, it passes the avatar step with a chosen name and waits for the session to
 * turn registered. Finally it checks that the id, name and email match, so sign-up upgrades the
 * guest account instead of creating a second one.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.directory.onboarding.ObUploadAvatarActivity;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragment;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A guest (skipped onboarding) saves the profile from the Me tab's sign-up card and keeps the account. */
@RunWith(RobolectricTestRunner.class)
public class GuestSignUpTest {

    @Test
    public void guestBecomesRegisteredUnderSameAccount() throws Exception {
        ObEntryActivityTest.guest();
        // Saved before any sign-up step so that the later assertEquals can prove the account id
        // did not change.
        int guestId = UserSession.getInstance().getAuId();
        assertFalse(UserSession.getInstance().isRegistered());

        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab();
        // The card's click starts the join screen. The shadow returns and consumes that queued
        // intent on the next line.
        me.getView().findViewById(R.id.silenttidcard_button).performClick();
        Intent next = shadowOf(me.getActivity()).getNextStartedActivity();
        // The "function" extra selects the join screen's mode. "sign_up" here corresponds to
        // "login" in the log-in tests.
        assertEquals("sign_up", next.getStringExtra("function"));
        Activity join = AppStart.show(next);
        ((EditText) join.findViewById(R.id.ob_login_username_et)).setText("saved@127.0.0.1");
        ((EditText) join.findViewById(R.id.ob_login_password_et)).setText("secret1");
        join.findViewById(R.id.ob_login_begin_button).performClick();
        // The avatar step starts only after the begin button's work completes, so the test polls
        // for up to 10 s.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(join).peekNextStartedActivity() != null, 10000));
        Intent avatar = shadowOf(join).getNextStartedActivity();
        assertEquals(ObUploadAvatarActivity.class.getName(), avatar.getComponent().getClassName());
        Activity avatarStep = AppStart.show(avatar);
        ((EditText) avatarStep.findViewById(R.id.onboarding_avatar_username)).setText("saved");
        avatarStep.findViewById(R.id.onboarding_avatar_btn).performClick();

        // Waits on isRegistered, the flag that was false at the start, because that flag is what
        // sign-up changes.
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isRegistered(), 15000));
        // An equal id means the guest's account was upgraded, not replaced.
        assertEquals(guestId, UserSession.getInstance().getAuId());
        assertEquals("saved", UserSession.getInstance().getUsername());
        assertEquals("saved@127.0.0.1", UserSession.getInstance().getEmail());
    }
}
