// A stand-in for the MoPub SDK's NativeAd: a loaded native ad and the view it draws into. The
// stand-in request never fills, so none is ever made.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    public abstract void setMoPubNativeEventListener(MoPubNativeEventListener listener);

    /** Makes the view the ad is drawn into, from the renderer's layout. */
    public abstract View createAdView(Context context, ViewGroup parent);

    /** Starts impression and click tracking on the view. */
    public abstract void prepare(View view);

    /** Fills the view with the ad's assets. */
    public abstract void renderAdView(View view);

    /** Stops tracking on the view. */
    public abstract void clear(View view);
}
