package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.directory.feed.FeedCardAdapter;
import com.syledor.tapatalkpro.directory.feed.HomeFeedTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browsing a category from the home feed's explore card: the groups found for it, which open. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private final HomeFeedTest session = new HomeFeedTest();

    @Before
    public void signIn() throws Exception {
        session.signIn();
    }

    @After
    public void signOut() {
        session.signOut();
    }

    /** The shown list of feed cards under the view, or null. */
    private static RecyclerView feedList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FeedCardAdapter
                && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = feedList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The position of the explore card in the feed, or -1. */
    private static int exploreCard(RecyclerView list) {
        List<Object> items = ((FeedCardAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof FeedRecommendDataModel
                    && "category".equals(((FeedRecommendDataModel) items.get(i)).getFeedType())) return i;
        }
        return -1;
    }

    @Test
    public void exploreCardOpensCategoryThatListsGroups() throws Exception {
        final Activity home = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), AccountEntryActivity.class));
        final RecyclerView list = feedList(home.getWindow().getDecorView());
        assertTrue(TestSupport.idleUntil(() -> exploreCard(list) >= 0, 15000));
        list.scrollToPosition(exploreCard(list));
        Activity browse = ForumHomeTest.clickRow(home, "technology");
        assertEquals(CategoryActivity.class, browse.getClass());
        assertEquals("technology", String.valueOf(((CategoryActivity) browse).getSupportActionBar().getTitle()));
        Activity forum = ForumHomeTest.clickRow(browse, "Stand-in forum");
        assertEquals(SlidingMenuActivity.class, forum.getClass());
    }
}
