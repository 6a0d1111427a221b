package com.syledor.tapatalkpro.feedlist;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.shows;
import static org.junit.Assert.assertTrue;

/** A forum's topic lists for signed-in "demo": the Topics tab and the Unread tab. */
@RunWith(RobolectricTestRunner.class)
public class ForumTopicListsTest {

    /** The stand-in forum under the id, signed in as "demo" (not yet saved). */
    public static TapatalkForum demoForum(int id) throws Exception {
        TapatalkForum forum = new TapatalkForum();
        forum.setId(id);
        forum.setName("Stand-in forum");
        forum.setUrl(TestSupport.servers().forumUrl);
        forum.setUserName("demo");
        forum.setPassword("demo");
        return forum;
    }

    /** Opens the forum's home on the tab and waits until it lists the stand-in's topics. */
    public static Activity openTab(TapatalkForum forum, int pageType) throws Exception {
        final Activity tab = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), SlidingMenuActivity.class)
                .putExtra("forum", forum).putExtra("page_type", pageType));
        assertTrue(TestSupport.idleUntil(() -> shows(tab, "How do I change my avatar?"), 10000));
        return tab;
    }

    @Test
    public void topicsAndUnreadTabsListTheForumsTopics() throws Exception {
        TapatalkForum forum = demoForum(7171);
        ForumRepository.saveForums(Collections.singletonList(forum));

        openTab(forum, SlidingMenuActivity.TAB_TOPICS);
        openTab(forum, SlidingMenuActivity.TAB_UNREAD);
    }
}
