// A stand-in for the MoPub SDK's FlurryNativeAdRenderer: draws Flurry native ads through a FlurryViewBinder.
package com.mopub.nativeads;

public class FlurryNativeAdRenderer implements MoPubAdRenderer {

    private final FlurryViewBinder viewBinder;

    public FlurryNativeAdRenderer(FlurryViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
