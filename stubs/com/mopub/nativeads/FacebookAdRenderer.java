// A stand-in for the MoPub SDK's FacebookAdRenderer: draws Facebook Audience Network native ads through a ViewBinder.
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public FacebookAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
