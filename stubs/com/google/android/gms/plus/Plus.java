// Stand-in for com.google.android.gms.plus.Plus (Google Play services).
package com.google.android.gms.plus;

/** The profile scope of the Plus API, as its OAuth scope text. */
public final class Plus {

    public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";

    private Plus() {
    }
}
