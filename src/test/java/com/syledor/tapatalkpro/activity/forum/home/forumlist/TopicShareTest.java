package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a topic's link from its card menu in a subforum: the share chooser gets the forum's link to the topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicShareTest {

    @Test
    public void shareSendsTopicLink() throws Exception {
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Help");
        ForumHomeTest.waitFor(help, "How do I change my avatar?");
        View row = ForumHomeTest.find(help.getWindow().getDecorView(), "How do I change my avatar?");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.home_card_header_layout_moreicon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        int share = -1;
        for (int i = 0; i < items.getCount(); i++) if ("share".equals(items.getItem(i))) share = i;
        assertTrue(share >= 0);
        shadowOf(menu).clickOnItem(share);
        assertTrue(TestSupport.idleUntil(() -> shadowOf(help).peekNextStartedActivity() != null, 10000));

        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("How do I change my avatar?", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String link = send.getStringExtra(Intent.EXTRA_TEXT).split("\r\n")[0];
        assertTrue(link, link.startsWith(TestSupport.servers().forumUrl + "/viewtopic.php?t="));
    }
}
