package com.syledor.tapatalkpro.account;

import android.app.Activity;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

import static com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest.get;
import static org.junit.Assert.assertTrue;

/** A member likes and thanks another member's post in a thread; the forum keeps both. */
@RunWith(RobolectricTestRunner.class)
public class PostLikeTest {

    /** Whether the forum stand-in's post with the text has the user id in its likes or thanks. */
    @SuppressWarnings("unchecked")
    private static boolean has(String content, String set, int userId) throws Exception {
        Object data = get(TestSupport.servers().forum, "data");
        synchronized (data) {
            for (Object post : ((Map<String, Object>) get(data, "posts")).values()) {
                if (content.equals(get(post, "content"))) return ((Set<Integer>) get(post, set)).contains(userId);
            }
        }
        return false;
    }

    @Test
    public void memberLikesAndThanksPost() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("admin"));
        Activity help = ForumHomeTest.clickRow(home, "Help");
        Activity thread = ForumHomeTest.clickRow(help, "How do I change my avatar?");
        ForumHomeTest.waitFor(thread, "Where is the setting?");
        // only demo's first post offers like and thank to the admin (id 1)
        ForumPmTest.click(ForumHomeTest.find(thread.getWindow().getDecorView(), "Like (0)"));
        ForumHomeTest.waitFor(thread, "Unlike (1)");
        assertTrue(TestSupport.idleUntil(() -> has("Where is the setting?", "likes", 1), 10000));

        ForumPmTest.click(ForumHomeTest.find(thread.getWindow().getDecorView(), "Thank"));
        ForumHomeTest.waitFor(thread, "Thank", false);
        assertTrue(TestSupport.idleUntil(() -> has("Where is the setting?", "thanks", 1), 10000));
    }
}
