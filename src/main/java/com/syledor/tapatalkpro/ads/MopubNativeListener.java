/*
 * Relays MoPub native results to an AdManager. A failure reports the error and skips to the next
 * ad. A load stores the ad and tells the placement, then attaches an event listener that reports
 * impressions and logs clicks.
 */
package com.syledor.tapatalkpro.ads;

import android.view.View;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

class MopubNativeListener implements MoPubNative.MoPubNativeNetworkListener {
    final AdManager placement;

    MopubNativeListener(AdManager placement) {
        this.placement = placement;
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        String str = "MoPub ad - onError - " + nativeErrorCode;
        // The error is reported through its String.valueOf form rather than a number.
        placement.reportAdFailed(String.valueOf(nativeErrorCode));
        placement.skipCurrentAd();
    }

    @Override
    public void onNativeLoad(NativeAd nativead) {
        placement.reportAdLoaded();
        placement.mopubAd = nativead;
        placement.onAdLoaded();

        // The event listener is attached only after the listener is told the ad loaded.
        // Impressions reported by MoPub are tracked apart from the load reported above.
        nativead.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                placement.reportAdShown(placement.currentAd);
            }

            @Override
            public void onClick(View view) {
                String logMessage = "MoPub ad - onAdClicked - " + placement.currentAd;
                // A click is logged, and forwarded to the placement's listener when one is set.
                placement.logAdClick(placement.currentAd);
                if (placement.listener != null) {
                    placement.listener.onAdStart();
                }
            }
        });

    }
}
