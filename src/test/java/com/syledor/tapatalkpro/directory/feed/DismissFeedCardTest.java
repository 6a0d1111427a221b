package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static com.syledor.tapatalkpro.directory.feed.HomeFeedTest.cardOf;
import static com.syledor.tapatalkpro.directory.feed.HomeFeedTest.feedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Dismissing the home feed's card of a forum's trending topics, for signed-in user "demo". */
@RunWith(RobolectricTestRunner.class)
public class DismissFeedCardTest {

    @Rule
    public final TestRule signedIn = HomeFeedTest.signedIn();

    /** The position of the card of the feed type, or -1. */
    public static int card(RecyclerView list, String feedType) {
        List<Object> items = ((FeedCardAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof FeedRecommendDataModel
                    && feedType.equals(((FeedRecommendDataModel) items.get(i)).getFeedType())) return i;
        }
        return -1;
    }

    /** The feed page of the home screen. */
    static ProfileFragment feedPage(FragmentActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) return (ProfileFragment) f;
        }
        return null;
    }

    @Test
    public void dismissedForumGoesWithNextFeedPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final Activity home = AppStart.show(new Intent(app, AccountEntryActivity.class));
        final RecyclerView list = feedList(home.getWindow().getDecorView());
        assertTrue(TestSupport.idleUntil(() -> card(list, "trendinglist") >= 0, 15000));
        final int position = card(list, "trendinglist");
        list.scrollToPosition(position);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);

        // the card's more icon asks to dismiss the forum's card; yes takes it away
        list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.google_trending_group_moreaction_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> false, 200);
        assertEquals(-1, card(list, "trendinglist"));
        assertEquals(Collections.singletonList("1"), new DismissedForumStore(app).getDismissedForumIds());

        // the card's own 30-day mark aside, the directory leaves the dismissed forum's card out
        // of the next feed page, as the page is asked with the dismissed forum's id
        PreferenceUtil.getPreferences(app).edit().remove("show_feed_forum_trending_card1").commit();
        feedPage((FragmentActivity) home).onRefresh();
        assertTrue(TestSupport.idleUntil(() -> cardOf(list, "Hello everyone") >= 0, 15000));
        assertEquals(-1, card(list, "trendinglist"));
    }
}
