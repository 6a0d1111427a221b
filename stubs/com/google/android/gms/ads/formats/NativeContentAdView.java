// A stand-in for the Google Mobile Ads SDK's NativeContentAdView: the container that shows a
// native content ad and knows which child view shows which asset.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the ad and the child view registered for each asset.
 */
public class NativeContentAdView extends FrameLayout {

    private final Map<String, View> assetViews = new HashMap<>();
    private NativeContentAd nativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeContentAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setHeadlineView(View view) {
        assetViews.put("headline", view);
    }

    public void setBodyView(View view) {
        assetViews.put("body", view);
    }

    public void setCallToActionView(View view) {
        assetViews.put("call_to_action", view);
    }

    public void setLogoView(View view) {
        assetViews.put("logo", view);
    }

    public void setImageView(View view) {
        assetViews.put("image", view);
    }

    public void setAdvertiserView(View view) {
        assetViews.put("advertiser", view);
    }
}
