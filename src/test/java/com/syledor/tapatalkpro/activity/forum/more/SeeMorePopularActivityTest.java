/*
 * Starts the see-more screen directly with the "type" extra 2, while the rule keeps the user
 * signed in. It checks the toolbar title and that the list shows the directory's trending topics,
 * together with their forum's name.
 */
package com.syledor.tapatalkpro.activity.forum.more;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.directory.feed.HomeFeedTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "See more" on the home feed's trending card: the directory's trending topics, signed in as "demo". */
@RunWith(RobolectricTestRunner.class)
public class SeeMorePopularActivityTest {

    /**
     * The rule applies to every test in the class, so the directory requests run signed in.
     */
    @Rule
    public final TestRule signedIn = HomeFeedTest.signedIn();

    @Test
    public void seeMoreTrendingListsTheDirectoryTrendingTopics() throws Exception {
        // the intent SeeMorePopularActivity.openTrending sends
        final Activity trending = AppStart.show(new Intent(RuntimeEnvironment.getApplication(),
                SeeMorePopularActivity.class).putExtra("type", 2));
        // getTitle gives a CharSequence, so it is turned into a String before the comparison.
        assertEquals(trending.getString(R.string.see_more_trending),
                String.valueOf(((SeeMorePopularActivity) trending).getSupportActionBar().getTitle()));
        // most viewed first, each with its forum
        assertTrue(TestSupport.idleUntil(() -> shows(trending, "How do I change my avatar?"), 15000));
        // Only the first check waits; these assume the rest of the list arrived with the first
        // topic.
        assertTrue(shows(trending, "Which colour?"));
        // This is the name of a forum shown beside the topics, not a topic title.
        assertTrue(shows(trending, "Stand-in forum"));
    }
}
