package com.syledor.tapatalkpro.ads;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Interstitials: requested only for a forum that shows ads, at most once a session; no fill shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    /** The interstitial the manager requested, or null when it made no request. */
    static InterstitialAd requested(InterstitialAdManager manager) throws Exception {
        Field field = InterstitialAdManager.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(manager);
    }

    @Test
    public void interstitialIsRequestedAtMostOncePerSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ForumStatus status = AdPlacementManagerTest.forumWithAds(activity);

        InterstitialAdManager noForum = new InterstitialAdManager(activity);
        noForum.showInterstitial(null, "unit-i");
        assertNull(requested(noForum));

        InterstitialAdManager first = new InterstitialAdManager(activity);
        first.showInterstitial(status, "unit-i");
        assertEquals("unit-i", requested(first).getAdUnitId());
        TestSupport.idleUntil(() -> false, 300);
        // No fill: nothing was shown, so the hourly stamp stays unset.
        assertEquals(0, PreferenceUtil.getGlobalPrefs(activity).getLong("INTERSTITIAL_AD_SHOW_TIMESTAMP", 0));

        InterstitialAdManager second = new InterstitialAdManager(activity);
        second.showInterstitial(status, "unit-i");
        assertNull(requested(second));
    }
}
