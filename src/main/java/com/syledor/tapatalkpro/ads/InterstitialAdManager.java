/*
 * Shows at most one full-screen AdMob interstitial per process, and none within an hour of the
 * last show. showInterstitial checks the rate limit in global preferences and the forum's ad flag.
 * It then shows a preloaded ad at once or starts a load whose callback shows it. showAd stores the
 * show timestamp that the next check reads.
 */
package com.syledor.tapatalkpro.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;

import app.common.prefs.editor.PrefsEditorHelper;

public class InterstitialAdManager {

    private InterstitialAd interstitialAd;

    private Context context;
    /**
     * Static, so the once-per-session limit covers all instances. It is set when showing is first
     * attempted, so a load that never finishes still blocks later attempts in the process.
     */
    private static boolean shownThisSession = false;


    public InterstitialAdManager(Context context) {
        this.context = context;
    }

    /**
     * One SDK instance per manager, created lazily and reused so a loaded ad can be shown later.
     */
    private InterstitialAd getAdInstance() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
        }
        return interstitialAd;
    }

    public void showInterstitial(ForumStatus forumStatus, String id) {
        if (StringUtils.isEmpty((CharSequence) id))
            return;
        long timestamp = PreferenceUtil.getGlobalPrefs(context).getLong(
                "INTERSTITIAL_AD_SHOW_TIMESTAMP", 0);

        // Showing needs a timestamp of zero or less, or at least one hour since the last show. For
        // example, 30 minutes after a show this is false.
        boolean showInterstitial = (timestamp <= 0 || System
                .currentTimeMillis() - timestamp >= 60 * 60 * 1000)
                && forumStatus != null && forumStatus.isAdShow()
                && !shownThisSession;
        // A finishing activity cannot host the interstitial.
        if (context instanceof Activity && ((Activity) context).isFinishing())
            showInterstitial = false;
        if (!showInterstitial)
            return;

        shownThisSession = true;
        if (getAdInstance().isLoaded()) {
            showAd();
        } else {
            AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    showAd();
                }
            };
            // The first id given stays the ad unit id for this instance, since it is only set
            // while the unit id is empty.
            if (StringUtils.isEmpty((CharSequence) getAdInstance().getAdUnitId()))
                getAdInstance().setAdUnitId(id);
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Begin loading your interstitial.
            getAdInstance().loadAd(adRequest);
            getAdInstance().setAdListener(listener);
        }
    }

    private void showAd() {
        if (context instanceof  Activity && ((Activity) context).isFinishing())
            return;
        // The timestamp is stored before showing, so the one-hour limit starts at the show
        // attempt.
        PrefsEditorHelper.putTimestamp(PreferenceUtil.getGlobalPrefs(context).edit(), "INTERSTITIAL_AD_SHOW_TIMESTAMP");
        // Show the ad.
        getAdInstance().show();
    }
}
