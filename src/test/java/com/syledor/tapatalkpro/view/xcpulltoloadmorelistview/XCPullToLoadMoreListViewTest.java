/*
 * Builds the pull-to-load list off screen at 480 by 800 and feeds it a down, a 700-pixel downward
 * move and an up. The main looper then runs three seconds ahead so the release animation can
 * finish. A new down must then pass through to the list rather than being intercepted, and the
 * list must be back at its resting offset.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Pulling the list down past the header and letting go. */
@RunWith(RobolectricTestRunner.class)
public class XCPullToLoadMoreListViewTest {

    @Test
    public void listTakesTouchesAgainAfterPullPastHeader() {
        XCPullToLoadMoreListView view = new XCPullToLoadMoreListView(RuntimeEnvironment.getApplication(), null);
        // Exact measure and layout give the view a size, without which the pull distance has
        // nothing to compare against.
        view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        // The down goes through onInterceptTouchEvent so the view records the start of the drag at
        // y 0.
        view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The move goes straight to onTouchEvent at y 700, far past any header height.
        view.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 0, 700, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 0, 700, 0));
        // Advances the paused main looper's clock so delayed and animated work after the release
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // a new touch reaches the list again, which is back in place
        assertFalse(view.onInterceptTouchEvent(MotionEvent.obtain(0, 4000, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        // The list's translation is allowed 0.5 pixel of tolerance around zero.
        assertEquals(0f, view.getListView().getTranslationY(), 0.5f);
    }
}
