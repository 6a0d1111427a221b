/*
 * Opens the member's own profile, picks menu item 1, and expects it to launch
 * ManagePasswordAndEmailActivity. It then fills in the current password and a new address and
 * submits them. Success is read three ways: the screen finishes, a toast reports the update, and
 * the profile's ForumStatus holds the new address.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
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

/** A member changes the email of their forum account from their own profile's menu, giving their password. */
@RunWith(RobolectricTestRunner.class)
public class UpdateEmailTest {

    @Test
    public void memberUpdatesEmail() throws Exception {
        ProfilesActivity profile = IgnoreUserTest.profile("demo", "demo");
        // clickMenuItem returns whether the item was handled, so false means this profile's menu
        // has no item 1.
        assertTrue(shadowOf(profile).clickMenuItem(1));
        Intent sent = shadowOf(profile).getNextStartedActivity();
        assertEquals(ManagePasswordAndEmailActivity.class.getName(), sent.getComponent().getClassName());
        // Robolectric only records the started intent, so AppStart.show is needed to turn it into
        // a live screen.
        final Activity screen = AppStart.show(sent);
        ((EditText) screen.findViewById(R.id.forum_update_email_old_pwd_et)).setText("demo");
        ((EditText) screen.findViewById(R.id.forum_update_email_et)).setText("demo.new@127.0.0.1");
        // Visibility is checked first because performClick would also fire on a hidden button.
        assertTrue(screen.findViewById(R.id.forum_update_email_btn).getGlobalVisibleRect(new Rect()));
        screen.findViewById(R.id.forum_update_email_btn).performClick();
        assertTrue(TestSupport.idleUntil(screen::isFinishing, 10000));
        assertEquals("Email updated", ShadowToast.getTextOfLatestToast());
        // The address is read from the profile activity, not from the finished screen, so the
        // change must flow back into the profile's status.
        assertEquals("demo.new@127.0.0.1", profile.getStatus().getRegisterEmail());
    }
}
