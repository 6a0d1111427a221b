/*
 * Works on the Talk row of the forum home's browse list. One test follows the subforum through the
 * row's long-press dialog, then reopens the dialog and checks that follow has turned into
 * unfollow. The other test sends raw touch events with a held finger and checks that a long press
 * opens the dialog and starts no activity. Dialog entries are found by comparing adapter items
 * with key strings.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Following a subforum from its long-press menu on the browse tab; the menu then offers to unfollow it. */
@RunWith(RobolectricTestRunner.class)
public class SubforumFollowTest {

    /** Long-presses the browse row and returns the menu it opens. */
    private static AlertDialog menu(Activity home, String name) throws Exception {
        // After the wait, the test climbs from the matching text view to the RecyclerView's direct
        // child, because the long-click belongs to the whole row.
        ForumHomeTest.waitFor(home, name);
        View row = ForumHomeTest.find(home.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        // Idling lets the dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static int indexOf(ListAdapter items, String key) {
        // Uses equals, so items that are not the exact key string never match; the method returns
        // -1 when nothing matches.
        for (int i = 0; i < items.getCount(); i++) if (key.equals(items.getItem(i))) return i;
        return -1;
    }

    @Test
    public void followThenMenuOffersUnfollow() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        AlertDialog dialog = menu(home, "Talk");
        int follow = indexOf(dialog.getListView().getAdapter(), "follow");
        assertTrue(follow >= 0);
        shadowOf(dialog).clickOnItem(follow);
        // The condition is never true, so this call just runs the looper for 2 seconds to let the
        // follow complete. Its result is ignored.
        TestSupport.idleUntil(() -> false, 2000);
        AlertDialog again = menu(home, "Talk");
        // The reopened menu must drop follow and offer unfollow, which shows the follow state
        // reached the row.
        assertEquals(-1, indexOf(again.getListView().getAdapter(), "follow"));
        assertTrue(indexOf(again.getListView().getAdapter(), "unfollow") >= 0);
    }

    /** A finger held on a browse row and lifted opens the row's menu and does not open the subforum. */
    @Test
    public void longPressOpensMenuOnly() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        ForumHomeTest.waitFor(home, "Talk");
        View row = ForumHomeTest.find(home.getWindow().getDecorView(), "Talk");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        long down = SystemClock.uptimeMillis();
        // The down lands at (5, 5) in the row's own coordinates, inside the row.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the clock past the tap timeout plus the long-press timeout, with a 100 ms
        // margin, fires the long press while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The up keeps the original down time so it ends the same gesture; with the long press
        // already taken, it must not count as a click.
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        // Null means lifting the finger started no subforum screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
