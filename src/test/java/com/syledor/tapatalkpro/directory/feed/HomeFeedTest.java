package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.click;
import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.find;
import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed of signed-in user "demo": the directory stand-in's feed of the forum demo follows. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Signs "demo" in to the directory as the login screen does. */
    @Before
    public void signIn() throws Exception {
        TestSupport.servers();
        final AtomicReference<Boolean> result = new AtomicReference<>();
        new TapatalkIdSignHelper(app).normalSignIn("demo", null, "demo",
                (success, response) -> result.set(success));
        assertTrue(TestSupport.idleUntil(() -> result.get() != null, 20000));
        assertTrue(result.get());
        // chat off: the feed needs no chat sign-in
        PreferenceUtil.getSessionPreferences(app).edit().putBoolean("chat", false).commit();
    }

    /** Signs out again: the session outlives the test in this process. */
    @After
    public void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
    }

    /** A rule that signs "demo" in before each test and out after it, as this class does. */
    public static TestRule signedIn() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                new HomeFeedTest().signIn();
            }

            @Override
            protected void after() {
                new HomeFeedTest().signOut();
            }
        };
    }

    /** The shown list of feed cards under the view, or null. */
    public static RecyclerView feedList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FeedCardAdapter
                && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = feedList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The position of the topic card with the title, or -1. */
    public static int cardOf(RecyclerView list, String title) {
        java.util.List<Object> items = ((FeedCardAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Topic && title.equals(((Topic) items.get(i)).getTitle())) return i;
        }
        return -1;
    }

    @Test
    public void homeFeedShowsFollowedForumTopicsAndOpensOne() throws Exception {
        final Activity home = AppStart.show(new Intent(app, AccountEntryActivity.class));
        final RecyclerView list = feedList(home.getWindow().getDecorView());
        assertTrue(TestSupport.idleUntil(() -> cardOf(list, "Hello everyone") >= 0, 15000));
        list.scrollToPosition(cardOf(list, "Hello everyone"));
        TestSupport.idleUntil(() -> shows(home, "Hello everyone"), 2000);
        assertTrue(shows(home, "Hello everyone"));

        // a tap on the card opens the topic
        click(find(home.getWindow().getDecorView(), "Hello everyone"));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), open.getComponent().getClassName());
        final Activity thread = AppStart.show(open);
        assertTrue(TestSupport.idleUntil(() -> shows(thread, "Hi, I am new here."), 15000));
    }
}
