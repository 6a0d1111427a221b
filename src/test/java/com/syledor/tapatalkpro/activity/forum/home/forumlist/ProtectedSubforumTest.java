/*
 * Drives a forum home to a locked subforum row and answers its password dialog twice. A wrong
 * password must leave the user on the home with a toast and no new screen. The right one must
 * start the subforum screen, which then loads its topics. field walks a view tree depth-first to
 * find the dialog's text input. submit uses field on the latest dialog, presses the positive
 * button and drains the main looper so the click's work has run before the caller starts polling.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A password-protected subforum from the browse tab: its password dialog, a wrong password, then the right one. */
@RunWith(RobolectricTestRunner.class)
public class ProtectedSubforumTest {

    /** The first text field in the view's tree, or null. */
    public static EditText field(View view) {
        // A match on the root returns at once, so a tree that is itself a single EditText is found
        // too.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            // Depth-first in child order: the first EditText in any subtree wins, and later
            // siblings are not searched.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types the password into the shown password dialog and submits it. */
    private static void submit(Activity home, String password) {
        // Assumes clickRow has just shown the password dialog; if no dialog was shown,
        // getLatestDialog gives null and isShowing throws.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.login_forum_title), String.valueOf(shadowOf(dialog).getTitle()));
        field(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle, the work the positive button posts would not have run when the caller
        // begins waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordUnlocksSubforum() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        // A locked row opens the password dialog instead of starting a screen, so clickRow gives
        // null.
        assertNull(ForumHomeTest.clickRow(home, "Staff room"));
        submit(home, "wrong");
        assertTrue(TestSupport.idleUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // No screen may have been started by the wrong password.
        assertNull(shadowOf(home).getNextStartedActivity());

        assertNull(ForumHomeTest.clickRow(home, "Staff room"));
        submit(home, "staff");
        // peek leaves the started intent queued, so getNextStartedActivity on the next line can
        // still take it.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000));
        Activity staff = AppStart.show(shadowOf(home).getNextStartedActivity());
        assertEquals(SubForumActivity.class, staff.getClass());
        ForumHomeTest.waitFor(staff, "Staff meeting notes");
    }
}
