/*
 * Tests the view-all buttons on the signed-in home feed's cards. viewAll finds a card by its feed
 * type, scrolls to it and waits for its holder and its button to appear. It then clicks and
 * returns the intent Robolectric recorded. The test posts an image so the gallery card has content
 * and waits for both the trending and gallery cards. It checks that trending opens
 * SeeMorePopularActivity with type 2, and that the gallery intent, once launched, shows the posted
 * topic.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.forum.more.SeeMorePopularActivity;
import com.syledor.tapatalkpro.directory.feed.HomeFeedTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syledor.tapatalkpro.directory.feed.DismissFeedCardTest.card;
import static com.syledor.tapatalkpro.directory.feed.HomeFeedTest.feedList;
import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "View all" on the home feed's trending card and on the forum's gallery card, for signed-in "demo". */
@RunWith(RobolectricTestRunner.class)
public class FeedSeeMoreTest {

    @Rule
    public final TestRule signedIn = HomeFeedTest.signedIn();

    /** Clicks "view all" of the card of the feed type and returns the intent it sent. */
    private static Intent viewAll(Activity home, final RecyclerView list, String feedType) throws Exception {
        // Callers must first wait until card returns a position of 0 or more. A missing card would
        // give a negative position here.
        final int position = card(list, feedType);
        list.scrollToPosition(position);
        // A view holder exists only once layout has bound the position after the scroll, so the
        // lookup below would be null without this wait.
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        final View all = list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.layout_recommend_card_view_selectall_btn);
        // The button is found but may not be visible yet, so the click waits until it shows.
        assertTrue(TestSupport.idleUntil(() -> all.getVisibility() == View.VISIBLE, 5000));
        all.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void viewAllOpensTrendingAndGallery() throws Exception {
        FeedGalleryActivityTest.postImage("Hello everyone");
        final Activity home = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), AccountEntryActivity.class));
        final RecyclerView list = feedList(home.getWindow().getDecorView());
        assertTrue(TestSupport.idleUntil(() -> card(list, "trend_tags") >= 0 && card(list, "gallery") >= 0, 15000));

        Intent trending = viewAll(home, list, "trend_tags");
        assertEquals(SeeMorePopularActivity.class.getName(), trending.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra fails this check rather than passing.
        assertEquals(2, trending.getIntExtra("type", 0));

        // The recorded intent is launched with AppStart.show, so the gallery really starts and
        // loads its images.
        final Activity gallery = AppStart.show(viewAll(home, list, "gallery"));
        assertEquals(FeedGalleryActivity.class, gallery.getClass());
        assertTrue(TestSupport.idleUntil(() -> shows(gallery, "Hello everyone"), 15000));
    }
}
