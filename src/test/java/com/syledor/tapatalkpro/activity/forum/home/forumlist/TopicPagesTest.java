/*
 * Posts twenty topics into "Talk" and refreshes the list. An older topic, "Hello everyone", must
 * then be missing from the first page. It must appear once the list is scrolled to its last item,
 * which makes the adapter fetch the next page. lists checks the adapter's items directly, by exact
 * title, instead of looking at views.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.forum.newtopic.PollTest;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;

import app.base.ForumToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A subforum with more topics than a page, refreshed from its menu, lists a page and the next once scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class TopicPagesTest {

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Talk");
        ForumStatus status = ((ForumToolbarActivity) talk).getStatus();
        String talkId = ((Subforum) talk.getIntent().getSerializableExtra("subforum")).getSubforumId();
        for (int i = 1; i <= 20; i++) {
            assertTrue(PollTest.answer(status, "new_topic", talkId, ("Topic number " + i).getBytes(), "Filler".getBytes()).isSuccess());
        }
        SubForumTest.refresh(talk);
        // row returns the RecyclerView child showing the title, so its parent is the topic list.
        RecyclerView rows = (RecyclerView) TopicSubscribeTest.row(talk, "Topic number 20").getParent();
        ForumListAdapter adapter = (ForumListAdapter) rows.getAdapter();
        // The topic must be absent before scrolling, or the poll below would pass without any page
        // load.
        assertFalse(lists(adapter, "Hello everyone"));

        // Each try scrolls to the current last item again, since a loaded page adds items and
        // moves the end; it gives up after 15 seconds.
        assertTrue(TestSupport.idleUntil(() -> {
            rows.scrollToPosition(adapter.getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            return lists(adapter, "Hello everyone");
        }, 15000));
    }

    private static boolean lists(ForumListAdapter adapter, String title) {
        // Only Topic items count; any other item kind in the adapter is skipped, and titles must
        // match exactly, case included.
        for (Object item : adapter.getItems()) {
            if (item instanceof Topic && title.equals(((Topic) item).getTitle())) return true;
        }
        return false;
    }

}
