package com.syledor.tapatalkpro.forum.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching a forum from the search item of its home's menu finds the matching topic on the forum
 * stand-in; the searches made come back as history, which reruns, drops or clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumSearchTest {

    /** Taps the search item of the home's toolbar menu and returns the search screen it opens, ready for input. */
    public static Activity openSearch(SlidingMenuActivity home) throws Exception {
        Toolbar bar = home.findViewById(R.id.toolbar);
        assertTrue(TestSupport.idleUntil(() -> bar.getMenu().findItem(7008) != null, 10000));
        assertTrue(bar.getMenu().performIdentifierAction(7008, 0));
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals("channel_global", sent.getStringExtra("extra_channel"));
        Activity search = AppStart.show(sent);
        TabLayout tabs = search.findViewById(R.id.tab_layout);
        assertTrue(TestSupport.idleUntil(() -> tabs.getTabCount() > 0, 10000));
        return search;
    }

    /** Types the keyword into the search box and submits it with Enter. */
    public static void submit(Activity search, String keyword) {
        EditText input = search.findViewById(R.id.search);
        input.setText(keyword);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Searches the forum's members from its home: menu search, the members tab (the last one), the keyword. */
    public static Activity searchMembers(SlidingMenuActivity home, String keyword) throws Exception {
        Activity search = openSearch(home);
        TabLayout tabs = search.findViewById(R.id.tab_layout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        submit(search, keyword);
        return search;
    }

    @Test
    public void keywordFindsTopic() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity search = openSearch(home);
        submit(search, "avatar");
        ForumHomeTest.waitFor(search, "How do I change my avatar?");
    }

    /** The view of the search tab shown. */
    private static View page(Activity search) {
        ViewPager pager = search.findViewById(R.id.viewpager);
        return ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Runs the main looper (its clock too) until the tab shown has a row with the text, and returns that row. */
    private static View row(Activity search, String text) throws Exception {
        assertTrue("no row " + text, TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ForumHomeTest.find(page(search), text) != null;
        }, 15000));
        View view = ForumHomeTest.find(page(search), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void historyRerunsRemovesAndClears() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity search = openSearch(home);
        submit(search, "avatar");
        ForumHomeTest.waitFor(search, "How do I change my avatar?");
        submit(search, "welcome");
        search.finish();

        search = openSearch(home);
        row(search, "avatar").performClick();
        ForumHomeTest.waitFor(search, "How do I change my avatar?");
        search.finish();

        search = openSearch(home);
        row(search, "welcome").findViewById(R.id.searchlist_search_arrowicon).performClick();
        search.finish();
        search = openSearch(home);
        row(search, "avatar");
        assertNull(ForumHomeTest.find(page(search), "welcome"));
        row(search, search.getString(R.string.clear_history)).performClick();
        search.finish();
        search = openSearch(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ForumHomeTest.find(page(search), "avatar"));
    }
}
