// A stand-in for the Flurry ads SDK's FlurryAdNativeAsset: one named asset (text or image URL) of
// a native ad.
package com.flurry.android.ads;

public class FlurryAdNativeAsset {

    private final String name;
    private final String value;

    public FlurryAdNativeAsset(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
