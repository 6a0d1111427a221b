/*
 * Opens the member's own forum profile and taps menu item 2, which must start
 * ManagePasswordAndEmailActivity. It then checks that the reset form is filled in with the
 * member's name. The reset button sends the request, and the screen finishes once the forum
 * answers, with a toast naming the address the mail went to.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member asks the forum to reset their password from their own profile's menu; the forum mails them. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void memberResetsPassword() throws Exception {
        Activity profile = IgnoreUserTest.profile("demo", "demo");

        assertTrue(shadowOf(profile).clickMenuItem(2));
        Intent sent = shadowOf(profile).getNextStartedActivity();
        assertEquals(ManagePasswordAndEmailActivity.class.getName(), sent.getComponent().getClassName());
        final Activity reset = AppStart.show(sent);
        // The name field is filled in from the profile's user, so a reset can be sent without any
        // typing.
        assertEquals("demo", String.valueOf(((EditText) reset.findViewById(R.id.forum_forget_pwd_username_et)).getText()));
        reset.findViewById(R.id.forum_forget_pwd_reset_btn).performClick();
        assertTrue(TestSupport.idleUntil(reset::isFinishing, 10000));
        assertEquals("An email has been sent to demo@127.0.0.1", ShadowToast.getTextOfLatestToast());
    }
}
