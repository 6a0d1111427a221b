// A stand-in for the Google Mobile Ads SDK's AdListener: the callbacks of one ad request. No ad
// server is reached here, so a request only ever ends in onAdFailedToLoad.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad view, interstitial or ad loader; each does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
