// A stand-in for the MoPub Flurry adapter's FlurryViewBinder: a ViewBinder for Flurry native ads.
package com.mopub.nativeads;

public class FlurryViewBinder {

    final ViewBinder staticViewBinder;

    private FlurryViewBinder(Builder builder) {
        this.staticViewBinder = builder.staticViewBinder;
    }

    public static final class Builder {
        private final ViewBinder staticViewBinder;

        public Builder(ViewBinder staticViewBinder) {
            this.staticViewBinder = staticViewBinder;
        }

        public FlurryViewBinder build() {
            return new FlurryViewBinder(this);
        }
    }
}
