// A stand-in for the Facebook Audience Network's MediaView: shows a native ad's cover image.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {

    private final ImageView imageView;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the cover image is shown, unlike the SDK's MediaView, which also plays video ads.
     */
    public void setNativeAd(NativeAd nativeAd) {
        imageView.setImageDrawable(null);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), imageView);
    }
}
