// A stand-in for the Flurry ads SDK's FlurryGender: the user's gender as Flurry codes it.
package com.flurry.android.ads;

public enum FlurryGender {
    MALE(1),
    FEMALE(0),
    UNKNOWN(-1);

    private final int code;

    FlurryGender(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
