// A stand-in for the Google Mobile Ads SDK's NativeContentAd: the assets of a native content ad.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * A loaded content ad. The stand-in loader never fills, so none is ever made.
 */
public abstract class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    /** The advertiser's logo, or null. */
    public abstract NativeAd.Image getLogo();

    public abstract List<NativeAd.Image> getImages();
}
