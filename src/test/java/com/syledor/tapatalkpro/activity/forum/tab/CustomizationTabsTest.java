package com.syledor.tapatalkpro.activity.forum.tab;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hiding a tab on the forum's tab customization screen takes it off the forum's home when the user goes back. */
@RunWith(RobolectricTestRunner.class)
public class CustomizationTabsTest {

    @Test
    public void hiddenTabLeavesHome() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        String inbox = home.getString(R.string.inbox);
        ForumHomeTest.waitFor(home, inbox);
        assertTrue(shadowOf(home).clickMenuItem(7010));
        Activity tabs = AppStart.show(shadowOf(home).getNextStartedActivity());
        assertEquals(CustomizationTabsActivity.class, tabs.getClass());
        ForumHomeTest.waitFor(tabs, inbox.toUpperCase());
        View row = ForumHomeTest.find(tabs.getWindow().getDecorView(), inbox.toUpperCase());
        CheckBox box = ((View) row.getParent()).findViewById(R.id.customizationtab_checkbox);
        box.setPressed(true);
        box.performClick();
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());
        ForumHomeTest.waitFor(home, inbox, false);
        ForumHomeTest.waitFor(home, home.getString(R.string.home_page_browse));
    }
}
