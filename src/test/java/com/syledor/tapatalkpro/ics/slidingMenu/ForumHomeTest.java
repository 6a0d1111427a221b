/*
 * Holds the shared helpers that the other tests use to reach the app's forum screens under
 * Robolectric, plus tests of the forum home itself. forum builds the account the app keeps for the
 * local test server. open sends that account through TapatalkForum.openTapatalkForum from a bare
 * host activity and waits until the home has a forum status and tabs. clickRow follows a list row
 * to the activity it starts. waitFor and find look only at shown views and match text exactly, and
 * waitFor moves the main looper's clock in 50 ms steps against a 10 s wall-clock limit.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forum's home opened as the app opens it: config and login against the forum stand-in, then its tabs. */
@RunWith(RobolectricTestRunner.class)
public class ForumHomeTest {

    /** The stand-in forum as the app holds it, signed in as the user (password = name), or a guest for null. */
    public static TapatalkForum forum(String user) throws Exception {
        TapatalkForum forum = new TapatalkForum();
        // The guest gets 7001, admin gets 7003, and every other name, demo included, gets 1, so
        // two different names other than admin share id 1.
        forum.setId(user == null ? 7001 : "admin".equals(user) ? 7003 : 1);
        forum.setName("Standin board");
        forum.setUrl(TestSupport.servers().forumUrl);
        if (user != null) {
            forum.setUserName(user);
            forum.setPassword(user);
        }
        return forum;
    }

    /** The guest forum at an address where nothing answers. */
    public static TapatalkForum unreachableForum() throws Exception {
        TapatalkForum forum = forum(null);
        // Its own id keeps this account apart from the guest account that forum(null) returns,
        // whose id is overwritten here.
        forum.setId(7009);
        // Port 0 lets the system pick a free loopback port. The socket is closed right after, so
        // nothing listens on the URL's port.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        forum.setUrl("http://127.0.0.1:" + socket.getLocalPort() + "/forum");
        socket.close();
        return forum;
    }

    /** Opens the forum's home with the intent TapatalkForum.openTapatalkForum sends and waits for its tabs. */
    public static SlidingMenuActivity open(TapatalkForum forum) throws Exception {
        // openTapatalkForum starts the home from an activity, so a bare activity is built to host
        // the call, and the intent it queues is then taken and shown.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        forum.openTapatalkForum(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        final SlidingMenuActivity home = (SlidingMenuActivity) AppStart.show(intent);
        // Both conditions must hold: the home has a forum status, and its tab layout has at least
        // one tab.
        assertTrue(TestSupport.idleUntil(() -> home.getForumStatus() != null
                && ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount() > 0, 10000));
        return home;
    }

    /** Runs the main looper, frames included, until a shown view of the activity has the text; fails after 10 s. */
    public static void waitFor(Activity activity, String text) throws Exception {
        waitFor(activity, text, true);
    }

    /** Runs the main looper, frames included, until the text is shown (or no longer shown); fails after 10 s. */
    public static void waitFor(Activity activity, String text, boolean shown) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // AppStart.texts collects the texts of the decor view's tree into a new list. contains is
        // compared with shown, so the same loop can wait for text to appear or to disappear.
        while (AppStart.texts(activity.getWindow().getDecorView(), new ArrayList<String>()).contains(text) != shown) {
            // On timeout the message lists every text collected, which shows what the screen held
            // instead.
            assertTrue((shown ? "no '" : "still '") + text + "' in "
                    + AppStart.texts(activity.getWindow().getDecorView(), new ArrayList<String>()), System.currentTimeMillis() < end);
            // idleFor moves the looper's clock 50 ms so delayed work runs, and the 20 ms sleep
            // gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Clicks the row (the child of its list) that shows the text, and returns the Activity it started, shown. */
    public static Activity clickRow(Activity activity, String text) throws Exception {
        // Waiting first keeps find from returning null, and the climb below from failing, while
        // the list is still loading.
        waitFor(activity, text);
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The click goes to the direct child of the RecyclerView, the row itself, reached by
        // climbing from the matched label.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A click that starts no activity returns null instead of failing.
        return next == null ? null : AppStart.show(next);
    }

    /** The shown TextView with exactly the text, or null. */
    public static View find(View view, String text) {
        // Hidden views and everything under them are skipped. The search is depth first and
        // returns the first match in child order.
        if (!view.isShown()) return null;
        // The match is on the whole text, so "Talk" would not match "Talk more".
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> tabs(Activity home) {
        TabLayout bar = home.findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) names.add(String.valueOf(bar.getTabAt(i).getText()));
        return names;
    }

    @Test
    public void signedInUserSeesAllTabs() throws Exception {
        SlidingMenuActivity home = open(forum("demo"));
        assertTrue(home.getForumStatus().isLogin());
        assertEquals("demo", home.getForumStatus().getCurrentUserName());
        List<String> names = tabs(home);
        assertEquals(home.getString(R.string.home_page_browse), names.get(0));
        assertTrue(names.contains(home.getString(R.string.home_page_subscribed)));
        assertTrue(names.contains(home.getString(R.string.inbox)));
        assertTrue(names.contains(home.getString(R.string.members)));
        waitFor(home, "Talk");
        // the browse page lists the forum without a thread's reply bar
        assertNull(home.findViewById(R.id.quickqeply));
    }

    /** Selects the tab with the name. */
    private static void select(Activity home, int name) {
        TabLayout bar = home.findViewById(R.id.tab_layout);
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Every tab whose text equals the string is selected, so if two tabs share a name the
            // last one ends up selected.
            if (home.getString(name).equals(String.valueOf(bar.getTabAt(i).getText()))) bar.getTabAt(i).select();
        }
    }

    @Test
    public void titleFollowsTab() throws Exception {
        SlidingMenuActivity home = open(forum("demo"));
        select(home, R.string.members);
        // The members tab shows the who's-online text. Going back to browse must hide that text
        // and show the forum name.
        waitFor(home, home.getString(R.string.whosonline));
        select(home, R.string.home_page_browse);
        waitFor(home, home.getString(R.string.whosonline), false);
        waitFor(home, "Standin board");
    }

    @Test
    public void ratePromptAfterThirtyStarts() throws Exception {
        // a signed-in user who follows two forums
        ObEntryActivityTest.signIn("demo");
        TapatalkForum forum = forum("demo");
        TapatalkForum other = forum("admin");
        forum.setFavorite(true);
        other.setFavorite(true);
        ForumRepository.saveForums(Arrays.asList(forum, other));
        // Opens 1 to 29 must show no dialog, and the 30th open, after the loop, must show one that
        // contains the rate-us title.
        for (int i = 1; i < 30; i++) {
            open(forum);
            // getLatestDialog stays null only while no dialog has been shown in this test, so a
            // dialog on any earlier open fails every later check.
            assertNull(ShadowDialog.getLatestDialog());
        }
        open(forum);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(find(rate.getWindow().getDecorView(), rate.getContext().getString(R.string.rate_us_title)));
    }

    @Test
    public void homeClosesWhenTheForumCannotBeReached() throws Exception {
        TapatalkForum forum = unreachableForum();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        forum.openTapatalkForum(host);
        final SlidingMenuActivity home = (SlidingMenuActivity) AppStart.show(shadowOf(host).getNextStartedActivity());
        // isFinishing is polled because the home can only give up once the connection attempt to
        // the closed port has failed.
        assertTrue(TestSupport.idleUntil(home::isFinishing, 10000));
    }

    @Test
    public void guestSeesNoMemberTabs() throws Exception {
        SlidingMenuActivity home = open(forum(null));
        List<String> names = tabs(home);
        // A guest must get the unread tab and must not get the inbox tab.
        assertTrue(names.contains(home.getString(R.string.home_page_unread)));
        assertTrue(!names.contains(home.getString(R.string.inbox)));
    }
}
