/*
 * Drives a subforum's search screen under Robolectric: each test opens the demo user's Help
 * subforum from the forum home, opens search from the Help menu and types into the search box.
 * showsSoon moves the main looper's clock forward in 100 ms steps so that debounced suggestion
 * queries and search results arrive. postsFoundForPicture builds a posts-tab result list that two
 * of the tests then use. The tests check that suggestions appear while typing, that results come
 * only from that subforum, that the last submitted query comes back as history, and that tapping a
 * found post starts its thread at that post.
 */
package com.syledor.tapatalkpro.forum.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching inside a subforum from its menu: suggestions while typing, results from that subforum
 * only, and the submitted search offered again as history when the search is opened next time; a
 * post found opens its thread at that post.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchInsideTest {

    /** Runs the main looper (its clock too, for the search box's debounce) until the screen shows the text. */
    private static boolean showsSoon(Activity a, String text) throws Exception {
        // idleFor moves the looper's clock as well as running queued work, so a request delayed by
        // the debounce can run; a plain idle would never reach it. The check is repeated up to the
        // 15000 limit, and the result is returned so callers can assert on it.
        return TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ForumHomeTest.find(a.getWindow().getDecorView(), text) != null;
        }, 15000);
    }

    /** Opens the subforum's search from its menu. */
    private static Activity openSearch(Activity help) throws Exception {
        // Menu item 7008 must exist on the subforum screen, because clickMenuItem returns false
        // otherwise and the assertion fails. The started intent is checked for the subforum
        // channel before it is shown, so a search opened for a different scope fails here rather
        // than at a later text check.
        assertTrue(shadowOf(help).clickMenuItem(7008));
        Intent sent = shadowOf(help).getNextStartedActivity();
        assertEquals("channel_subforum", sent.getStringExtra("extra_channel"));
        return AppStart.show(sent);
    }

    @Test
    public void subforumSearchSuggestsFindsAndRemembers() throws Exception {
        // Waiting for a known topic title keeps the search from being opened before the subforum
        // has loaded.
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Help");
        ForumHomeTest.waitFor(help, "How do I change my avatar?");
        Activity search = openSearch(help);
        EditText input = search.findViewById(R.id.search);
        // setText alone, with no Enter, is expected to offer "technology" as a suggestion for
        // "tech".
        input.setText("tech");
        assertTrue(showsSoon(search, "technology"));

        input.setText("the");
        // Enter submits "the". The Help topic must then be found, while "Welcome to the board"
        // must not appear even though it also contains "the", because the test expects it outside
        // this subforum's results.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(showsSoon(search, "How do I change my avatar?"));
        assertNull(ForumHomeTest.find(search.getWindow().getDecorView(), "Welcome to the board"));

        // The first search screen is finished before search is opened again from the same Help
        // activity. On the new screen nothing is typed, so "the" can only be shown from the
        // earlier submission.
        search.finish();
        Activity again = openSearch(help);
        assertTrue(showsSoon(again, "the"));
    }

    @Test
    public void postHitOpensThreadAtThePost() throws Exception {
        Activity search = postsFoundForPicture();
        // The code climbs from the matched TextView to the direct child of the RecyclerView so
        // that it clicks the whole row, as clickRow does.
        View hit = ForumHomeTest.find(search.getWindow().getDecorView(), "Open your profile and tap the picture.");
        while (!(hit.getParent() instanceof RecyclerView)) hit = (View) hit.getParent();
        hit.performClick();
        // The thread may be started only after background work, so peek polls without taking the
        // intent off the queue, and getNextStartedActivity takes it once it is there.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null, 10000));
        Activity thread = AppStart.show(shadowOf(search).getNextStartedActivity());
        ForumHomeTest.waitFor(thread, "Open your profile and tap the picture.");
        // The "start" argument of the fragment in content_frame must equal START_POST for a post
        // hit.
        Fragment posts = ((AppCompatActivity) thread).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(ThreadFragment.START_POST, posts.getArguments().getString("start"));
    }

    @Test
    public void postHitStaysUnderItsTopicWhileSuggestionsShow() throws Exception {
        // Typing after results are shown brings suggestions back, and both the suggestion and the
        // earlier post hit must be visible at the same time.
        Activity search = postsFoundForPicture();
        ((EditText) search.findViewById(R.id.search)).setText("tech");
        assertTrue(showsSoon(search, "technology"));
        assertTrue(showsSoon(search, "Open your profile and tap the picture."));
    }

    /** Demo's search from Help, on its posts tab, once "picture" has found the reply that holds it. */
    private static Activity postsFoundForPicture() throws Exception {
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Help");
        ForumHomeTest.waitFor(help, "How do I change my avatar?");
        Activity search = openSearch(help);
        ((TabLayout) search.findViewById(R.id.tab_layout)).getTabAt(1).select();
        EditText input = search.findViewById(R.id.search);
        input.setText("picture");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(showsSoon(search, "Open your profile and tap the picture."));
        return search;
    }
}
