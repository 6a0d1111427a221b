// A stand-in for the Google Mobile Ads SDK's native ad base type and its image asset.
package com.google.android.gms.ads.formats;

import android.net.Uri;

/**
 * A loaded native ad. The stand-in loader never fills, so none is ever made.
 */
public abstract class NativeAd {

    /**
     * One image asset of a native ad.
     */
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
