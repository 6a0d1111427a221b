package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading a thread from its first unread reply, as the topic card's "jump to first unread" opens it. (The app
 * offers no reply composer: a thread has no reply button and the card's "reply" action is never listed.)
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadReplyTest {

    @Test
    public void firstUnreadOpensAtUnreadReply() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity help = ForumHomeTest.clickRow(home, "Help");
        ForumHomeTest.waitFor(help, "How do I change my avatar?");
        View row = ForumHomeTest.find(help.getWindow().getDecorView(), "How do I change my avatar?");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.home_card_header_layout_moreicon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if ("jumpto_firstunread".equals(items.getItem(i))) shadowOf(menu).clickOnItem(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Activity thread = AppStart.show(shadowOf(help).getNextStartedActivity());
        assertEquals(ThreadActivity.class, thread.getClass());
        ForumHomeTest.waitFor(thread, "Open your profile and tap the picture.");
        ThreadFragment fragment = (ThreadFragment) ((AppCompatActivity) thread).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        assertEquals(ThreadFragment.START_UNREAD, fragment.getArguments().getString("start"));
    }
}
