// A stand-in for the Flurry ads SDK's FlurryAdErrorType: at which step an ad failed.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH,
    RENDER,
    CLICK
}
