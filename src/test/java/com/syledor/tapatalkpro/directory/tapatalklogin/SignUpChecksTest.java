package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign up with email: the typed email is checked with the directory (a registered one is refused),
 * and a free user name is suggested from it, checked again on the avatar step before the account is made.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpChecksTest {

    @Test
    public void takenEmailIsRefusedAndFreeNameSuggested() throws Exception {
        Activity join = SignUpTest.signUpScreen();
        EditText email = join.findViewById(R.id.ob_login_username_et);
        TextView tip = join.findViewById(R.id.ob_login_error_tip_tv);
        ((EditText) join.findViewById(R.id.ob_login_password_et)).setText("secret1");
        email.requestFocus();

        email.setText("demo@127.0.0.1");
        assertTrue(TestSupport.idleUntil(() -> tip.isShown()
                && tip.getText().toString().contains("already registered"), 15000));
        assertFalse(join.findViewById(R.id.ob_login_begin_button).isEnabled());

        // a new email whose name part is taken: the directory offers the next free name
        email.setText("demo@elsewhere.example");
        assertTrue(TestSupport.idleUntil(() -> join.findViewById(R.id.ob_login_begin_button).isEnabled(), 15000));
        join.findViewById(R.id.ob_login_begin_button).performClick();
        Activity avatarStep = AppStart.show(shadowOf(join).getNextStartedActivity());
        EditText username = avatarStep.findViewById(R.id.onboarding_avatar_username);
        assertEquals("demo2", username.getText().toString());
        avatarStep.findViewById(R.id.onboarding_avatar_btn).performClick();
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        assertEquals("demo2", UserSession.getInstance().getUsername());
        assertTrue(UserSession.getInstance().isRegistered());
    }
}
