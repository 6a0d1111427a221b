package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;

import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Browsing from a forum's home: the browse tab's subforum opens its topic list, announcements and sticky first. */
@RunWith(RobolectricTestRunner.class)
public class SubForumTest {

    @Test
    public void browseOpensSubforumTopics() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity news = ForumHomeTest.clickRow(home, "News");
        assertEquals(SubForumActivity.class, news.getClass());
        ForumHomeTest.waitFor(news, "Welcome to the board");
        ForumHomeTest.waitFor(news, "Board rules");
    }
}
