/*
 * Handles the failure and open events of DFP native ad requests for an AdManager. A failure closes
 * the placement, reports the error code and skips to the next ad, and an open is logged as a
 * click.
 */
package com.syledor.tapatalkpro.ads;

import com.google.android.gms.ads.AdListener;

class DfpNativeListener extends AdListener {
    final AdManager placement;

    DfpNativeListener(AdManager placement) {
        this.placement = placement;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        placement.onAdClosed();

        String str = "DFP Native - onAdFailedToLoad " + errorCode + " - " + placement.currentAd;

        placement.reportAdFailed(String.valueOf(errorCode));

        placement.skipCurrentAd();
    }

    @Override
    public void onAdLoaded() {
        // Changes no placement state, so no load is reported from here.
        String str = "DFP Native - onAdLoaded - " + placement.currentAd;
    }

    @Override
    public void onAdOpened() {
        String str = "DFP Native - onAdOpened - " + placement.currentAd;
        placement.logAdClick(placement.currentAd);
    }
}
