// A stand-in for the Flurry ads SDK's FlurryAdNative. No ad server is reached: every fetch answers
// "no fill" through the listener, on the main thread, as the SDK does, so the ad has no assets.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A native ad for one ad space. Its assets are set by a successful fetch only.
 */
public class FlurryAdNative {

    /** The error code of a fetch that found no ad. */
    public static final int NO_FILL_ERROR_CODE = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adSpace;
    private final Map<String, FlurryAdNativeAsset> assets = new HashMap<>();
    private FlurryAdNativeListener listener;
    private View trackingView;

    public FlurryAdNative(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    /**
     * Answers "no fill".
     */
    public void fetchAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, NO_FILL_ERROR_CODE);
                }
            }
        });
    }

    /**
     * The asset of that name, or null.
     */
    public FlurryAdNativeAsset getAsset(String name) {
        return assets.get(name);
    }

    /**
     * Impressions and clicks are counted on this view.
     */
    public void setTrackingView(View view) {
        trackingView = view;
    }

    public void removeTrackingView() {
        trackingView = null;
    }
}
