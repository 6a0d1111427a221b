package com.syledor.tapatalkpro.ads;

import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Receives the loaded DFP content ad. It reports the load and stores the ad on the placement
 * before the listener is told.
 */
class DfpContentAdListener implements NativeContentAd.OnContentAdLoadedListener {
    final AdManager placement;

    DfpContentAdListener(AdManager placement) {
        this.placement = placement;
    }

    @Override
    public void onContentAdLoaded(NativeContentAd contentAd) {
        String str = "DFP Native - onContentAdLoaded - " + placement.currentAd;
        placement.reportAdLoaded();
        placement.contentAd = contentAd;
        placement.onAdLoaded();
    }
}
