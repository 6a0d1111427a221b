package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;

import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Reading a thread opened from a subforum's topic list. */
@RunWith(RobolectricTestRunner.class)
public class ThreadTest {

    @Test
    public void topicOpensItsPosts() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity talk = ForumHomeTest.clickRow(home, "Help");
        Activity thread = ForumHomeTest.clickRow(talk, "How do I change my avatar?");
        assertEquals(ThreadActivity.class, thread.getClass());
        ForumHomeTest.waitFor(thread, "Where is the setting?");
    }
}
