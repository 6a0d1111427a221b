// A stand-in for the MoPub SDK's GooglePlayServicesAdRenderer: draws Google Play services native ads through a ViewBinder.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
