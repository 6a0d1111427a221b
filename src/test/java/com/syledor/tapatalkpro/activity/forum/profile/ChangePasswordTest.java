/*
 * Drives the change-password form of ManagePasswordAndEmailActivity. submit fills the three
 * fields, clears the toast record, checks the button is on screen and taps it. The test sends a
 * mismatched confirmation, which is refused with a toast, then a matching change. It then puts the
 * old password back from a fresh copy of the screen, so later sign-ins as demo still work.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the forum password: a mismatched confirmation is refused on the screen; a change is taken by the forum. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private static void submit(Activity screen, String old, String next, String confirm) {
        ((EditText) screen.findViewById(R.id.forum_change_pwd_old_pwd_et)).setText(old);
        ((EditText) screen.findViewById(R.id.forum_change_pwd_new_pwd_et)).setText(next);
        ((EditText) screen.findViewById(R.id.forum_change_pwd_new_pwd_confirm_et)).setText(confirm);
        // Clearing the toast record means the later wait for a non-null toast sees only this
        // submit's answer.
        ShadowToast.reset();
        // A false result would mean the button is off screen, where a user could not tap it.
        assertTrue(screen.findViewById(R.id.forum_change_pwd_btn).getGlobalVisibleRect(new Rect()));
        screen.findViewById(R.id.forum_change_pwd_btn).performClick();
    }

    @Test
    public void passwordChangesOnForum() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        ManagePasswordAndEmailActivity.start(home, home.getForum(), 0);
        // start only records the request; AppStart.show builds the form from the captured intent.
        final Activity screen = AppStart.show(shadowOf(home).getNextStartedActivity());

        // A mismatch is refused before anything is sent, so the toast is checked at once with no
        // wait.
        submit(screen, "demo", "demo-new", "demo-other");
        assertEquals(screen.getString(R.string.tapatalkid_passwordandconfirm), ShadowToast.getTextOfLatestToast());

        String success = screen.getString(R.string.tapatalkid_changepassword_success);
        submit(screen, "demo", "demo-new", "demo-new");
        // The result of idleUntil is ignored here; the assertion that follows fails if no toast
        // arrived.
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        // the forum now takes only the new password as the old one: change it back
        final Activity again = AppStart.show(new android.content.Intent(screen.getIntent()));
        submit(again, "demo-new", "demo", "demo");
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(success, ShadowToast.getTextOfLatestToast());
    }
}
