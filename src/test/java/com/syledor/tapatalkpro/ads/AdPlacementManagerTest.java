package com.syledor.tapatalkpro.ads;

import android.app.Activity;
import android.content.Context;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.adapter.CardFeedAdapter;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.TkForumAd;
import com.syledor.tapatalkpro.feedlist.ForumTopicListsTest;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ads in a topic list: the ad server's configuration for the forum is kept, the list's ad rows try its networks in
 * turn, each answers no fill, the trackers see it; the stored configuration's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementManagerTest {

    static ForumStatus forumWithAds(Context app, TkForumAd... ads) {
        TapatalkForum forum = new TapatalkForum();
        forum.setId(7);
        forum.setName("Stand-in forum");
        forum.setUrl("http://localhost/forum");
        forum.setForumAdList(new ArrayList<>(Arrays.asList(ads)));
        return ForumStatus.initialForumStatus(app, forum, "demo");
    }

    static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.startsWith(event)) return true;
        }
        return false;
    }

    @Test
    public void topicListRunsTheForumsAdWaterfall() throws Exception {
        // the directory stand-in's forum (id 1): opening its topic list asks the ad server, which
        // answers the forum's configuration, kept with the forum
        TapatalkForum forum = ForumTopicListsTest.demoForum(1);
        ForumRepository.saveForums(Collections.singletonList(forum));
        ForumTopicListsTest.openTab(forum, SlidingMenuActivity.TAB_TOPICS);
        assertTrue(TestSupport.idleUntil(() -> !ForumRepository.loadAds(1).isEmpty(), 10000));
        // a list asks for native ads: the stand-in's native campaign for the list's inside slots
        TkForumAd stored = ForumRepository.loadAds(1).get(0);
        assertEquals("dfp_native topic_list inside", stored.getType() + " " + stored.getPlace() + " " + stored.getLocation());

        // opened again, the list holds ad rows; each tries the stand-in network, which has no fill
        Activity tab = ForumTopicListsTest.openTab(forum, SlidingMenuActivity.TAB_TOPICS);
        final List<AdManager> ads = adRows(tab.getWindow().getDecorView(), new ArrayList<AdManager>());
        assertTrue(!ads.isEmpty());
        assertTrue(TestSupport.idleUntil(() -> logged("dfp_native_inside_topic_list_request")
                && logged("Ads Topic List Failed_dfp_native") && logged("Ads Topic List Placement"), 5000));
        assertEquals(AdManager.AdViewType.EMPTY, ads.get(0).getAdViewType());
    }

    @Test
    public void returningUserActiveThisMonthGetsNoAds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DaoManager.getForumAdDao().insertOrReplaceInTx(Collections.singletonList(
                new TkForumAd(21L, 7L, "admob", "unit-forum", "inside", "topic_list", 31, 4, "300x250")));
        // the directory's user record: last active yesterday (in seconds), within the 30 days
        UserSession.getInstance().updateBasic(new JSONObject().put("last_active", System.currentTimeMillis() / 1000L - 86400), false);
        assertTrue(AdPlacementManager.getForumAds(forumWithAds(app), "topic_list", "inside").isEmpty());
    }

    /** The ad rows of the shown topic lists under the view. */
    private static List<AdManager> adRows(View view, List<AdManager> into) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() instanceof CardFeedAdapter) {
            for (Object item : ((CardFeedAdapter) ((RecyclerView) view).getAdapter()).getItems()) {
                if (item instanceof AdManager) into.add((AdManager) item);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) adRows(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void forumAndHouseAdsComeFromTheStoredConfiguration() {
        Context app = RuntimeEnvironment.getApplication();
        DaoManager.getForumAdDao().insertOrReplaceInTx(Arrays.asList(
                new TkForumAd(21L, 7L, "admob", "unit-forum", "inside", "topic_list", 31, 4, "300x250"),
                new TkForumAd(22L, 7L, "admob", "unit-blog", "inside", "blog_list", 32, 4, "300x250"),
                new TkForumAd(23L, 0L, "facebook", "unit-house", "feed", "feed", 33, 6, "300x250")));

        // The forum's own ads are read from storage when the forum holds none, and kept on it.
        ForumStatus status = forumWithAds(app);
        List<TkForumAd> ads = AdPlacementManager.getForumAds(status, "topic_list", "inside");
        assertEquals(1, ads.size());
        assertEquals("unit-forum", ads.get(0).getBody());
        assertEquals(2, status.tapatalkForum.getForumAdList().size());
        assertEquals(4, new AdPlacementManager(app, status, "topic_list").getFrequency());

        // Without a forum the house ads (forum 0) are used.
        assertEquals("unit-house", AdPlacementManager.getForumAds(null, "feed", "feed").get(0).getBody());

        // A VIP gets none.
        UserSession.getInstance().putInt("vip_status", 1);
        assertTrue(AdPlacementManager.getForumAds(forumWithAds(app), "topic_list", "inside").isEmpty());
    }
}
