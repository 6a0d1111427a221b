/*
 * Covers the more menu on home feed cards for demo, who is signed in through the home feed test's
 * rule. One test opens the home screen, finds the Hello everyone topic card, taps its more icon,
 * picks share, and checks the chooser intent that share starts. The other test builds
 * FeedMoreActionAdapter directly on a bare activity and lists the action keys it produces for
 * several feed types and owner ids.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.syledor.tapatalkpro.directory.feed.HomeFeedTest.cardOf;
import static com.syledor.tapatalkpro.directory.feed.HomeFeedTest.feedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more menu of a home feed card, for signed-in user "demo". */
@RunWith(RobolectricTestRunner.class)
public class FeedItemActionsTest {

    /**
     * The home feed test's rule signs demo in around each test, which the user id check below
     * depends on.
     */
    @Rule
    public final TestRule signedIn = HomeFeedTest.signedIn();

    @Test
    public void shareFromCardMoreMenuSendsTopicLink() throws Exception {
        final Activity home = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), AccountEntryActivity.class));
        final RecyclerView list = feedList(home.getWindow().getDecorView());
        // The feed loads asynchronously, so the card is polled for up to 15 seconds.
        assertTrue(TestSupport.idleUntil(() -> cardOf(list, "Hello everyone") >= 0, 15000));
        final int position = cardOf(list, "Hello everyone");
        // Scrolling gets the card's view holder bound so its views can be found; the short wait
        // lets the layout pass run.
        list.scrollToPosition(position);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);

        // the card's more icon opens the action menu; a plain topic card offers share
        android.view.View card = list.findViewHolderForAdapterPosition(position).itemView;
        // Card layouts use one of two ids for the more icon; the second id is tried when the first
        // is absent.
        android.view.View more = card.findViewById(R.id.card_header_layout_moreicon);
        (more != null ? more : card.findViewById(R.id.home_card_header_layout_moreicon)).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The adapter's items are action keys, and share must come first for a plain topic card.
        assertEquals("share", menu.getListView().getAdapter().getItem(0));
        // clickOnItem runs the dialog's item listener as a user's pick would.
        shadowOf(menu).clickOnItem(0);

        // share asks the forum for the topic link and hands it to a chooser
        assertTrue(TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 15000));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT; its subject is the topic
        // title and its text is a URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello everyone", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
    }

    /** The actions the more menu offers, by feed type and owner. */
    private static List<String> actions(String feedType, int ownerId) {
        // The adapter is built on a plain activity used only as a context, not on the home screen.
        FeedMoreActionAdapter menu = new FeedMoreActionAdapter(
                Robolectric.buildActivity(Activity.class).setup().get());
        menu.setFeedType(feedType);
        menu.setOwnerId(ownerId);
        // buildActions runs after both setters, so the actions it builds reflect this feed type
        // and owner.
        menu.buildActions();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) list.add(menu.getItem(i));
        return list;
    }

    @Test
    public void moreMenuOffersActionsByFeedType() {
        // Owner ids come from the signed-in user: me + 1 is someone else, and me is the user
        // themself.
        int me = UserSession.getInstance().getUserId();
        assertTrue(me > 0);
        // A forum follow feed offers unfollow user and ignore, but not share.
        assertEquals(Arrays.asList("un_follow_user", "ignore"), actions("follows_forum_feed", me + 1));
        assertEquals(Arrays.asList("share", "un_subscribe_topic"), actions("subscribe_topic", 0));
        // no unfollow of oneself
        assertEquals(Arrays.asList("share", "un_follow_user"), actions("follows_feed", me + 1));
        assertEquals(Arrays.asList("share"), actions("follows_feed", me));
        // A null feed type gets share only, with no exception thrown.
        assertEquals(Arrays.asList("share"), actions(null, 0));
    }
}
