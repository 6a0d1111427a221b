package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.newtopic.PollTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Subscribing to a topic from its card menu in a subforum; the home's subscribed tab then lists it. */
@RunWith(RobolectricTestRunner.class)
public class TopicSubscribeTest {

    @Test
    public void subscribedTopicIsListed() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity help = ForumHomeTest.clickRow(home, "Help");
        click(cardMenu(help, "How do I change my avatar?"), "subscirbe");
        TestSupport.idleUntil(() -> false, 2000);

        TabLayout bar = home.findViewById(R.id.tab_layout);
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (home.getString(R.string.home_page_subscribed).equals(String.valueOf(bar.getTabAt(i).getText()))) {
                bar.getTabAt(i).select();
            }
        }
        ForumHomeTest.waitFor(home, "How do I change my avatar?");
    }

    @Test
    public void emptyTabListsLaterSubscription() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("admin"));
        // admin leaves the one topic he follows, so his subscribed tab comes up empty
        for (Map<String, Object> topic : TestSupport.servers().forum.topicSummaries()) {
            if ("Board rules".equals(topic.get("title"))) {
                PollTest.call(home.getForumStatus(), "unsubscribe_topic", topic.get("topic_id"));
            }
        }
        Activity help = ForumHomeTest.clickRow(home, "Help");
        TabLayout bar = home.findViewById(R.id.tab_layout);
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (home.getString(R.string.home_page_subscribed).equals(String.valueOf(bar.getTabAt(i).getText()))) {
                bar.getTabAt(i).select();
            }
        }
        TestSupport.idleUntil(() -> false, 2000);

        // a topic followed afterwards shows up when the tab reloads (as it does on each subscription)
        click(cardMenu(help, "How do I change my avatar?"), "subscirbe");
        TestSupport.idleUntil(() -> false, 2000);
        ForumUtils.refreshSubscribedTopics();
        ForumHomeTest.waitFor(home, "How do I change my avatar?");
    }

    /** The list's row (the RecyclerView's child) showing the text, once shown. */
    public static View row(Activity list, String text) throws Exception {
        ForumHomeTest.waitFor(list, text);
        View row = ForumHomeTest.find(list.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Opens the card menu of the topic card showing the title; returns the menu. */
    public static AlertDialog cardMenu(Activity list, String title) throws Exception {
        row(list, title).findViewById(R.id.home_card_header_layout_moreicon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Clicks the item with the label (case aside) in the dialog's list. */
    public static void click(AlertDialog menu, String item) {
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equalsIgnoreCase(String.valueOf(items.getItem(i)))) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no '" + item + "' in the menu");
    }
}
