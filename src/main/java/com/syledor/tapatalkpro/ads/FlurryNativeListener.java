/*
 * Relays Flurry native ad events to an AdManager. A fetch reports the load and stores the ad, a
 * click is logged and forwarded to the placement's listener, and an error reports the numeric code
 * and skips to the next ad. The remaining callbacks change no placement state.
 */
package com.syledor.tapatalkpro.ads;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

class FlurryNativeListener implements FlurryAdNativeListener {
    final AdManager placement;

    FlurryNativeListener(AdManager placement){
        this.placement = placement;
    }

    @Override
    public void onAppExit(FlurryAdNative flurryAdNative) {
        String str = "Flurry Native - onAppExit - " + placement.currentAd;
    }

    @Override
    public void onClicked(FlurryAdNative flurryAdNative) {
        String str = "Flurry Native - onClicked - " + placement.currentAd;
        // Each click is logged, and the listener's onAdStart runs only when a listener is set.
        placement.logAdClick(placement.currentAd);
        if (placement.listener != null) {
            placement.listener.onAdStart();
        }
    }

    @Override
    public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
        String str = "Flurry Native - onCloseFullscreen - " + placement.currentAd;
    }

    @Override
    public void onCollapsed(FlurryAdNative flurryAdNative) {
        String str = "Flurry Native - onCollapsed - " + placement.currentAd;
    }

    @Override
    public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {
        String str = "Flurry Native - onError - ErrorCode " + i + " - " + placement.currentAd;

        placement.reportAdFailed(String.valueOf(i));

        // Moves the placement past the failed ad once the failure is reported.
        placement.skipCurrentAd();
    }

    @Override
    public void onExpanded(FlurryAdNative flurryAdNative) {
        String str = "Flurry Native - onExpanded - " + placement.currentAd;
    }

    /**
     * Reports the load and stores the fetched ad on the placement before the listener is told
     * it has loaded.
     */
    @Override
    public void onFetched(FlurryAdNative flurryAd) {
        String str = "Flurry Native - onFetched - " + placement.currentAd;
        placement.reportAdLoaded();
        placement.flurryAd = flurryAd;
        placement.onAdLoaded();
    }

    @Override
    public void onImpressionLogged(FlurryAdNative flurryAdNative) {
        // Does not call reportAdShown, unlike the impression callbacks of the Facebook and MoPub
        // listeners.
        String str = "Flurry Native - onImpressionLogged - " + placement.currentAd;
    }

    @Override
    public void onShowFullscreen(FlurryAdNative flurryAdNative) {
        String str = "Flurry Native - 1onShowFullscreen - " + placement.currentAd;
    }
}
