/*
 * Relays AdMob banner events to the owning AdManager. A failed load reports the error code, closes
 * the placement, destroys this banner and skips to the next ad. A load stores the banner, and an
 * open is logged as a click and passed to the placement's listener.
 */
package com.syledor.tapatalkpro.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class AdmobBannerListener extends AdListener {
    final AdManager placement;
    final AdView adView;

    AdmobBannerListener(AdManager placement, AdView adView) {
        this.placement = placement;
        this.adView = adView;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        String str = "Admob Banner - onAdFailedToLoad - " + i + " - " + placement.currentAd;

        placement.reportAdFailed(String.valueOf(i));

        placement.onAdClosed();
        // The failed banner is destroyed before skipCurrentAd moves the placement on.
        adView.destroy();
        placement.skipCurrentAd();
    }

    /**
     * Reports the load, then stores the view on the placement before the listener is told.
     */
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        String str = "Admob Banner - onAdLoaded - " + placement.currentAd;
        placement.reportAdLoaded();
        placement.adView = adView;
        placement.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();

        String str = "Admob Banner - onAdOpened - " + placement.currentAd;
        // Opening the ad counts as a click; the listener is told only when one is set.
        placement.logAdClick(placement.currentAd);
        if (placement.listener != null) {
            placement.listener.onAdStart();
        }
    }
}
