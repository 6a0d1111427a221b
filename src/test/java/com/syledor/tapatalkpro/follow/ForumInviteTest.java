/*
 * Invites a forum member who has no app account. It adds a member with a new email directly to the
 * forum server's data through reflection, then signs in to chat and opens the forum's home. It
 * searches people in that forum for "car", taps the member and confirms the dialog. It then polls
 * the server's message map until an inbox message with the invite title, owned by the new member,
 * appears. tearDown signs out after each test so the session does not carry over.
 */
package com.syledor.tapatalkpro.follow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.chat.ChatSearchUserActivity;
import com.syledor.tapatalkpro.chat.ChatSignInTest;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Map;

import static com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest.get;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forum member who has no app account, picked in the person search, is invited by a forum PM. */
@RunWith(RobolectricTestRunner.class)
public class ForumInviteTest {

    @After
    public void tearDown() {
        // Runs even when the test fails, which leaves later tests signed out.
        ChatSignInTest.signOut();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void memberWithoutAccountIsInvited() throws Exception {
        // a forum member whose email no app account has
        Object data = get(TestSupport.servers().forum, "data");
        // addUser is not public, so it is looked up by name and parameter types and made
        // accessible before it is invoked.
        Method addUser = data.getClass().getDeclaredMethod("addUser", String.class, String.class, String.class, boolean.class);
        addUser.setAccessible(true);
        int carol;
        // The call and the read of its result happen while holding data's monitor, the same lock
        // the poll below takes before reading messages.
        synchronized (data) {
            // invoke returns the new user object. Its "id" field is read reflectively and unboxed
            // to compare later.
            carol = (Integer) get(addUser.invoke(data, "carol", "carol", "carol@example.com", false), "id");
        }
        ChatSignInTest.signIn("demo");
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity search = AppStart.show(new Intent(home, ChatSearchUserActivity.class)
                .putExtra("tapatalk_forum_id", home.getForumStatus().getId()));
        ((EditText) search.findViewById(R.id.custom_searchview_edittext)).setText("car");
        ForumHomeTest.waitFor(search, "carol");
        ForumPmTest.click(ForumHomeTest.find(search.getWindow().getDecorView(), "carol"));
        // Runs the main looper so the confirmation dialog is shown before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The expected subject is the app's own resource string, so a text change in resources
        // keeps the test in step.
        String title = search.getString(R.string.chat_search_user_invite_pm_title);
        assertTrue(TestSupport.idleUntil(() -> {
            // Holds the same lock while iterating, as in the insertion above.
            synchronized (data) {
                for (Object pm : ((Map<String, Object>) get(data, "messages")).values()) {
                    // get returns the boxed owner id, and equals compares it with carol by value.
                    if (title.equals(get(pm, "subject")) && "inbox".equals(get(pm, "boxId"))
                            && get(pm, "ownerId").equals(carol)) {
                        return true;
                    }
                }
            }
            return false;
        }, 10000));
    }
}
