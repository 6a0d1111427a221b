package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pulling the list down: a short pull springs back; a pull past the header height refreshes and holds the header. */
@RunWith(RobolectricTestRunner.class)
public class XCPullToLoadMoreListViewTest {

    static void pull(XCPullToLoadMoreListView view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 10 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void pullPastHeaderRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XCPullToLoadMoreListView view = new XCPullToLoadMoreListView(activity, null, 0);
        view.getListView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();

        pull(view, 60);
        assertEquals(0f, view.getListView().getTranslationY(), 0.5f);
        assertEquals(0, view.refreshState);

        pull(view, 400);
        assertEquals(2, view.refreshState);
        // The list eases back and stops near the header height, keeping the header in view.
        float held = view.getListView().getTranslationY();
        assertTrue(held > view.headerHeight * 0.8f && held <= view.headerHeight);
        // While refreshing the list is held: a new drag is taken by the header, not scrolled.
        long t = SystemClock.uptimeMillis();
        assertTrue(view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0)));
        assertEquals(held, view.getListView().getTranslationY(), 0.01f);
    }
}
