package com.syledor.tapatalkpro.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.TkForumAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ads in a topic list: the waterfall tries each network in turn, each answers no fill, the trackers see it. */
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
    public void waterfallAnswersNoFillAndTrackersSeeIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ForumStatus status = forumWithAds(app,
                new TkForumAd(1L, 7L, "mopub", "unit-m", "inside", "topic_list", 11, 3, "300x250"),
                new TkForumAd(2L, 7L, "admob", "unit-a", "inside", "topic_list", 12, 3, "300x250"),
                new TkForumAd(3L, 7L, "dfp", "unit-other", "top", "topic_list", 13, 3, "300x250"));
        AdPlacementManager manager = new AdPlacementManager(app, status, "topic_list");
        assertEquals(3, manager.getFrequency());
        final List<String> seen = new ArrayList<>();
        AdManager placement = manager.createPlacement("inside");
        manager.bindAdView(placement, null, new FrameLayout(app), false, false, new AdManager.AdManagerListener() {
            @Override
            public void onAdReady(TkForumAd ad) {
                seen.add("ready " + ad.getType());
            }

            @Override
            public void onAdFailed() {
                seen.add("failed");
            }
        });
        assertTrue(TestSupport.idleUntil(() -> seen.size() >= 2 && logged("admob_inside_topic_list_failed")
                && logged("Ads Topic List Placement"), 5000));
        Thread.sleep(200);
        TestSupport.idleUntil(() -> false, 200);
        assertEquals(Arrays.asList("failed", "failed"), seen);
        assertTrue(logged("mopub_inside_topic_list_request"));
        assertTrue(logged("mopub_inside_topic_list_failed_NETWORK_NO_FILL"));
        assertTrue(logged("Ads Topic List Failed_admob"));
        assertEquals(AdManager.AdViewType.EMPTY, placement.getAdViewType());
        assertTrue(!logged("dfp_"));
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
