/*
 * Checks two ban options of BanUserActivity and reads the outcome straight from the forum server's
 * in-memory data by reflection. user finds a user record by name, and postCount calls the data
 * object's private postCount with that user's id. openBan taps profile menu item 54, checks that
 * it starts BanUserActivity, shows the screen and fills in a reason. One test bans for a day and
 * then bans again with spam clean-up. The other checks that when a send with an empty reason is
 * refused, the length picked afterwards is the one the server stores.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Map;

import static com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A moderator's ban for a chosen time, then a ban with spam clean-up that removes the member's posts. */
@RunWith(RobolectricTestRunner.class)
public class BanKindsTest {

    /** The forum stand-in's record of the user. */
    private static Object user(String name) throws Exception {
        // The user map is searched by scanning its values and comparing each record's name field,
        // because the lookup is by name; null comes back when no user matches.
        Object data = get(TestSupport.servers().forum, "data");
        for (Object u : ((Map<?, ?>) get(data, "users")).values()) {
            if (name.equals(get(u, "name"))) return u;
        }
        return null;
    }

    /** The user's posts the forum still shows. */
    private static int postCount(String name) throws Exception {
        Object data = get(TestSupport.servers().forum, "data");
        // postCount is private and takes the numeric user id, so it is found with
        // getDeclaredMethod and opened with setAccessible; the boxed id unboxes to int on invoke.
        java.lang.reflect.Method count = data.getClass().getDeclaredMethod("postCount", int.class);
        count.setAccessible(true);
        return (Integer) count.invoke(data, (Integer) get(user(name), "id"));
    }

    /** Opens the ban screen from the member's profile menu, as a moderator does. */
    private static Activity openBan(Activity profile) throws Exception {
        // clickMenuItem returns false if the menu lacks the item, so this assert also checks that
        // the moderator is offered the ban.
        assertTrue(shadowOf(profile).clickMenuItem(54));
        Intent sent = shadowOf(profile).getNextStartedActivity();
        assertEquals(BanUserActivity.class.getName(), sent.getComponent().getClassName());
        // Each ban starts with a non-empty reason; the second test clears it to get the refused
        // send.
        Activity ban = AppStart.show(sent);
        ((EditText) ban.findViewById(R.id.banuser_reason)).setText("spam links");
        return ban;
    }

    @Test
    public void timedBanThenSpamCleanUp() throws Exception {
        TapatalkForum forum = ForumHomeTest.forum("admin");
        // Id 1 lets the profile screen find this forum.
        forum.setId(1);
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        Activity search = ForumSearchTest.searchMembers(home, "dem");
        Activity profile = ForumHomeTest.clickRow(search, "demo");
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));

        // a one-day ban: the forum takes timed bans, so the expiration row is offered
        final Activity timed = openBan(profile);
        // getGlobalVisibleRect returns true only when part of the row is actually on screen, so
        // this checks the expiration row is offered and not merely present.
        assertTrue(timed.findViewById(R.id.expiration).getGlobalVisibleRect(new Rect()));
        timed.findViewById(R.id.expiration).performClick();
        AlertDialog length = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 is the length the next assertion shows as "1 day"; the row's text changes only
        // after the positive button is pressed and the looper has idled.
        shadowOf(length).clickOnItem(1);
        length.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 day", ((TextView) timed.findViewById(R.id.expiration_content)).getText().toString());
        shadowOf(timed).clickMenuItem(0);
        assertTrue(TestSupport.idleUntil(timed::isFinishing, 10000));
        assertTrue((Boolean) get(user("demo"), "banned"));
        long ends = (Long) get(user("demo"), "banExpires");
        // The expected end is in Unix seconds: now plus 86400. For example, a now of 1,000,000
        // gives 1,086,400, and the check passes within 7200 seconds of that.
        long inADay = System.currentTimeMillis() / 1000 + 24 * 3600;
        assertTrue("ban ends at " + ends, Math.abs(ends - inADay) < 2 * 3600);
        // The member still has posts after a plain ban, so the zero count at the end can only come
        // from the spam clean-up.
        assertTrue(postCount("demo") > 0);

        // spam clean-up: no expiry, and the member's posts go
        final Activity spam = openBan(profile);
        // Ticking spam clean-up hides the expiration row, so no length is chosen and the server
        // keeps 0 in banExpires.
        spam.findViewById(R.id.spam_clear).performClick();
        assertEquals(View.GONE, spam.findViewById(R.id.expiration).getVisibility());
        shadowOf(spam).clickMenuItem(0);
        assertTrue(TestSupport.idleUntil(spam::isFinishing, 10000));
        // 0L is needed because the field comes back as a boxed Long; a plain 0 would be boxed as
        // an Integer and the two would not compare equal.
        assertEquals(0L, get(user("demo"), "banExpires"));
        assertEquals(0, postCount("demo"));
    }

    /** Picks the expiration list's item, as the moderator taps it and confirms. */
    private static void pickLength(Activity ban, int item) {
        // These are the same steps as the inline pick in the first test: open the list, tap the
        // item, confirm, and idle so the chosen length shows.
        ban.findViewById(R.id.expiration).performClick();
        AlertDialog length = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(length).clickOnItem(item);
        length.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void banLastsTheLengthChosenLast() throws Exception {
        TapatalkForum forum = ForumHomeTest.forum("admin");
        forum.setId(1);
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        Activity profile = ForumHomeTest.clickRow(ForumSearchTest.searchMembers(home, "dem"), "demo");
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));

        // a day, sent without a reason (nothing goes), then a month with the reason
        final Activity ban = openBan(profile);
        ((EditText) ban.findViewById(R.id.banuser_reason)).setText("");
        pickLength(ban, 1);
        // With the reason emptied, this send is refused and the screen stays open, so a second
        // length can still be picked.
        shadowOf(ban).clickMenuItem(0);
        // Item 10 is the length whose end the final check expects one calendar month from now.
        pickLength(ban, 10);
        ((EditText) ban.findViewById(R.id.banuser_reason)).setText("spam links");
        shadowOf(ban).clickMenuItem(0);
        assertTrue(TestSupport.idleUntil(ban::isFinishing, 10000));
        // Calendar adds a real calendar month, so the expected end follows the current month's
        // length rather than a fixed number of days.
        Calendar inAMonth = Calendar.getInstance();
        inAMonth.add(Calendar.MONTH, 1);
        long ends = (Long) get(user("demo"), "banExpires");
        assertTrue("ban ends at " + ends, Math.abs(ends - inAMonth.getTimeInMillis() / 1000) < 2 * 3600);
    }
}
