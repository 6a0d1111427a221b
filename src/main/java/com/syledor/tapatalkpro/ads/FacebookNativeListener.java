/*
 * Relays Facebook native ad events to an AdManager, checking that a loaded ad is the one this
 * listener was built for before storing it. Clicks are logged and passed to the placement's
 * listener. Errors report the code and skip to the next ad, and impressions are reported apart
 * from loads.
 */
package com.syledor.tapatalkpro.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

class FacebookNativeListener implements AdListener {
    final AdManager placement;
    final NativeAd nativeAd;

    FacebookNativeListener(AdManager placement, NativeAd nativeAd){
        this.placement = placement;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onAdClicked(Ad ad) {
        String str = "Facebook ad - onAdClicked - " + placement.currentAd;
        placement.logAdClick(placement.currentAd);
        if (placement.listener != null) {
            placement.listener.onAdStart();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        String str = "Facebook ad - onAdLoaded - " + placement.currentAd;

        // A loaded ad that is not the requested one counts as a failure
        if (ad != nativeAd){
            String logMessage = "Facebook ad - onAdLoaded BUT THE AD IS WRONG - " + placement.currentAd;
            // Reported with a fixed code, and the method returns without skipCurrentAd, so the
            // placement is not moved to another ad here.
            placement.reportAdFailed("9978");
            return;
        }
        // Reports the load. The impression reported later by the platform is
        // tracked on its own in onLoggingImpression.
        placement.reportAdLoaded();
        placement.facebookAd = nativeAd;
        placement.onAdLoaded();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        String str = "Facebook ad - onError - " + placement.currentAd.toString() + " - " + adError.getErrorCode() + " - " + adError.getErrorMessage();
        // The numeric error code is reported as text before the placement moves on.
        placement.reportAdFailed(String.valueOf(adError.getErrorCode()));
        placement.skipCurrentAd();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        placement.reportAdShown(placement.currentAd);
    }
}
