// A stand-in for the MoPub SDK's MoPubStaticNativeAdRenderer: draws MoPub's own static native ads through a ViewBinder.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
