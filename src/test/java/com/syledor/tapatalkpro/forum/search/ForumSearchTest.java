package com.syledor.tapatalkpro.forum.search;

import android.app.Activity;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Searching a forum from its home with a keyword finds the matching topic on the forum stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumSearchTest {

    @Test
    public void keywordFindsTopic() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        ForumSearchActivity.startSearchWithKeyword(home, home.getForum(), "avatar");
        Activity search = AppStart.show(shadowOf(home).getNextStartedActivity());
        ForumHomeTest.waitFor(search, "How do I change my avatar?");
    }
}
