package com.syledor.tapatalkpro.activity.forum.tab;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.more.TabCustomizationFragment;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hiding a tab on the forum's tab customization screen, or dragging it to another place by its handle, changes
 * the forum's home when the user goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizationTabsTest {

    /** Opens the home's tab customization screen from its menu once the home shows the tab. */
    private static Activity openTabs(SlidingMenuActivity home, String tab) throws Exception {
        ForumHomeTest.waitFor(home, tab);
        assertTrue(shadowOf(home).clickMenuItem(7010));
        Activity tabs = AppStart.show(shadowOf(home).getNextStartedActivity());
        assertEquals(CustomizationTabsActivity.class, tabs.getClass());
        ForumHomeTest.waitFor(tabs, tab.toUpperCase());
        return tabs;
    }

    @Test
    public void hiddenTabLeavesHome() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        String inbox = home.getString(R.string.inbox);
        Activity tabs = openTabs(home, inbox);
        View row = ForumHomeTest.find(tabs.getWindow().getDecorView(), inbox.toUpperCase());
        CheckBox box = ((View) row.getParent()).findViewById(R.id.customizationtab_checkbox);
        box.setPressed(true);
        box.performClick();
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());
        ForumHomeTest.waitFor(home, inbox, false);
        ForumHomeTest.waitFor(home, home.getString(R.string.home_page_browse));
    }

    /** Sends a touch of the action at (x, y) of the list, then runs the next frame. */
    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void tabDraggedByItsHandleMoves() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        String topics = home.getString(R.string.topics);
        Activity tabs = openTabs(home, topics);
        // the second row, Topics, dragged by its handle below Unread
        View list = tabs.findViewById(R.id.recyclerview);
        View row = ForumHomeTest.find(list, topics.toUpperCase());
        while (row.getParent() != list) row = (View) row.getParent();
        View handle = row.findViewById(R.id.customizationtab_moveicon);
        int[] at = new int[2];
        int[] handleAt = new int[2];
        list.getLocationInWindow(at);
        handle.getLocationInWindow(handleAt);
        float x = handleAt[0] - at[0] + handle.getWidth() / 2f;
        float y = handleAt[1] - at[1] + 1;
        // frames come as the clock moves, so the drag's frame-by-frame steps end
        ShadowChoreographer.setPaused(true);
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // a drag starts once the finger has left its place but is still on the handle
        touch(list, MotionEvent.ACTION_MOVE, x, y + handle.getHeight() - 2);
        for (int step = 1; step <= 6; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 4f);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + 1.5f * row.getHeight());
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        TabLayout bar = home.findViewById(R.id.tab_layout);
        assertTrue(TestSupport.idleUntil(() -> topics.equals(String.valueOf(bar.getTabAt(2).getText())), 10000));
        assertEquals(home.getString(R.string.home_page_unread), String.valueOf(bar.getTabAt(1).getText()));
    }

    @Test
    public void tabListFragmentKeepsItsTabsWhenRecreated() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ForumHomeTest.forum("demo").openTapatalkForum(host);
        ActivityController<SlidingMenuActivity> home = Robolectric.buildActivity(
                SlidingMenuActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ArrayList<CustomizationTabBean> tabs = new ArrayList<>();
        tabs.add(new CustomizationTabBean(1, "Topics", true));
        home.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TabCustomizationFragment.newInstance(tabs), "tabs").commitNow();

        // the system makes the screen anew, fragment included: the tip, the tab and the confirm row
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.get().getSupportFragmentManager().findFragmentByTag("tabs")
                .getView().findViewById(R.id.home_moretab_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
