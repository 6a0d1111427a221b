/*
 * Opens the account screen with a user signed in by HomeFeedTest's rule and waits for the home
 * feed to show its category card. It scrolls to that card and taps "technology", which must open
 * CategoryActivity titled with that interest. Tapping the listed forum there must open the forum
 * in SlidingMenuActivity.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.directory.feed.HomeFeedTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syledor.tapatalkpro.directory.feed.DismissFeedCardTest.card;
import static com.syledor.tapatalkpro.directory.feed.HomeFeedTest.feedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browsing a category from the home feed's explore card: the groups found for it, which open. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /**
     * A JUnit rule, so the sign-in from HomeFeedTest wraps each test method in this class.
     */
    @Rule
    public final TestRule signedIn = HomeFeedTest.signedIn();

    @Test
    public void exploreCardOpensCategoryThatListsGroups() throws Exception {
        final Activity home = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), AccountEntryActivity.class));
        final RecyclerView list = feedList(home.getWindow().getDecorView());
        // card gives the card's position in the feed list, or a negative number while it is
        // absent, so the test polls until the feed has loaded it.
        assertTrue(TestSupport.idleUntil(() -> card(list, "category") >= 0, 15000));
        // Scrolls so that the card's row is laid out and its views exist to be clicked.
        list.scrollToPosition(card(list, "category"));
        Activity browse = ForumHomeTest.clickRow(home, "technology");
        assertEquals(CategoryActivity.class, browse.getClass());
        assertEquals("technology", String.valueOf(((CategoryActivity) browse).getSupportActionBar().getTitle()));
        Activity forum = ForumHomeTest.clickRow(browse, "Stand-in forum");
        assertEquals(SlidingMenuActivity.class, forum.getClass());
    }
}
