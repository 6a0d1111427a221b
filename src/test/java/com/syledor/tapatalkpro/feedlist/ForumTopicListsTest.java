package com.syledor.tapatalkpro.feedlist;

import android.app.Activity;
import android.content.Context;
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

    @Test
    public void topicsAndUnreadTabsListTheForumsTopics() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TapatalkForum forum = new TapatalkForum();
        forum.setId(7171);
        forum.setName("Stand-in forum");
        forum.setUrl(TestSupport.servers().forumUrl);
        forum.setUserName("demo");
        forum.setPassword("demo");
        ForumRepository.saveForums(Collections.singletonList(forum));

        final Activity topics = AppStart.show(new Intent(app, SlidingMenuActivity.class)
                .putExtra("forum", forum).putExtra("page_type", SlidingMenuActivity.TAB_TOPICS));
        assertTrue(TestSupport.idleUntil(() -> shows(topics, "How do I change my avatar?"), 10000));

        final Activity unread = AppStart.show(new Intent(app, SlidingMenuActivity.class)
                .putExtra("forum", forum).putExtra("page_type", SlidingMenuActivity.TAB_UNREAD));
        assertTrue(TestSupport.idleUntil(() -> shows(unread, "How do I change my avatar?"), 10000));
    }
}
