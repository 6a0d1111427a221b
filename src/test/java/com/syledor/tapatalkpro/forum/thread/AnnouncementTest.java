package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;

import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Reading an announcement opened from the top of its subforum's topic list. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    @Test
    public void announcementOpensItsPost() throws Exception {
        Activity news = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "News");
        Activity thread = ForumHomeTest.clickRow(news, "Welcome to the board");
        assertEquals(ThreadActivity.class, thread.getClass());
        ForumHomeTest.waitFor(thread, "Hello and welcome. Please read the rules first.");
    }
}
