// A stand-in for the Google Mobile Ads SDK's NativeAdOptions: how native ad assets are returned.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private final boolean returnUrlsForImageAssets;

    private NativeAdOptions(Builder builder) {
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
    }

    public static final class Builder {
        private boolean returnUrlsForImageAssets;

        /** True: image assets carry their URL only and are not downloaded. */
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            this.returnUrlsForImageAssets = returnUrls;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
