/*
 * Checks the Topics tab's "participated" list on a 1200dp-tall screen configuration. It saves the
 * forum, opens the Topics tab, taps the participate control, and then reads only the page that the
 * pager currently shows. It waits until that page lists one expected topic, checks that it also
 * lists another, and asserts that no text on it mentions two topics left out of the list.
 */
package com.syledor.tapatalkpro.feedlist;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Topics tab's participated list for signed-in "demo": only the topics demo posted in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TopicListKindsTest {

    /** The texts of the shown page of the Topics tab's pager. */
    private static List<String> page(ViewPager pages) {
        // ViewPager lays pages side by side, each one page width apart, so the shown page is the
        // child whose left edge equals currentItem × width. For example, with a width of 400 and
        // item 1, that is the child at left 400.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            if (child.getLeft() == pages.getCurrentItem() * pages.getWidth()) return AppStart.texts(child, new ArrayList<String>());
        }
        // Returns an empty list when no child sits at that offset, for example before layout. The
        // poll below then simply tries again.
        return new ArrayList<>();
    }

    @Test
    public void participatedTabListsTopicsUserPostedIn() throws Exception {
        TapatalkForum forum = ForumTopicListsTest.demoForum(7171);
        ForumRepository.saveForums(Collections.singletonList(forum));

        final Activity topics = ForumTopicListsTest.openTab(forum, SlidingMenuActivity.TAB_TOPICS);
        // Switches the list to the participated kind, and the pager then shows that page.
        topics.findViewById(R.id.participate).performClick();
        final ViewPager pages = topics.findViewById(R.id.container);
        assertTrue(TestSupport.idleUntil(() -> page(pages).contains("Hello everyone"), 10000));
        assertTrue(page(pages).contains("How do I change my avatar?"));
        // Each text is passed as the assertion message, so a failure names the offending line.
        for (String text : page(pages)) assertFalse(text, text.contains("Which colour?") || text.contains("Board rules"));
    }
}
