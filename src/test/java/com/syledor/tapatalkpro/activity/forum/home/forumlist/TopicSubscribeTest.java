package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscribing to a topic from its card menu in a subforum; the home's subscribed tab then lists it. */
@RunWith(RobolectricTestRunner.class)
public class TopicSubscribeTest {

    @Test
    public void subscribedTopicIsListed() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity help = ForumHomeTest.clickRow(home, "Help");
        ForumHomeTest.waitFor(help, "How do I change my avatar?");
        View row = ForumHomeTest.find(help.getWindow().getDecorView(), "How do I change my avatar?");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.home_card_header_layout_moreicon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        int subscribe = -1;
        for (int i = 0; i < items.getCount(); i++) if ("subscirbe".equals(items.getItem(i))) subscribe = i;
        assertTrue(subscribe >= 0);
        shadowOf(menu).clickOnItem(subscribe);
        TestSupport.idleUntil(() -> false, 2000);

        TabLayout bar = home.findViewById(R.id.tab_layout);
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (home.getString(R.string.home_page_subscribed).equals(String.valueOf(bar.getTabAt(i).getText()))) {
                bar.getTabAt(i).select();
            }
        }
        ForumHomeTest.waitFor(home, "How do I change my avatar?");
    }
}
