/*
 * Relays DFP publisher banner events to an AdManager the same way the AdMob banner listener does.
 * A failure reports, closes, destroys this banner and skips on. A load stores the view, and an
 * open counts as a click.
 */
package com.syledor.tapatalkpro.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

class PublisherBannerListener extends AdListener {
    final AdManager placement;
    final PublisherAdView adView;

    PublisherBannerListener(AdManager placement, PublisherAdView adView){
        this.placement = placement;
        this.adView = adView;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        String str = "DFP Banner - onAdFailedToLoad - " + i + " - " + placement.currentAd;

        placement.reportAdFailed(String.valueOf(i));

        placement.onAdClosed();
        // The failed view is destroyed before skipCurrentAd moves the placement to its next ad.
        adView.destroy();
        placement.skipCurrentAd();
    }

    /**
     * Reports the load, then stores the view on the placement before the listener is told.
     */
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        String str = "DFP Banner - onAdLoaded - " + placement.currentAd;
        placement.reportAdLoaded();
        placement.adView = adView;
        placement.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();

        String str = "DFP Banner - onAdOpened - " + placement.currentAd;
        // The open is counted as a click, then the placement's listener, if set, is told the ad
        // started.
        placement.logAdClick(placement.currentAd);
        if (placement.listener != null) {
            placement.listener.onAdStart();
        }
    }
}
