// A stand-in for the Google Mobile Ads SDK's AdMobExtras: extra key/values sent to the AdMob network.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
    }

    public Bundle getExtras() {
        return extras;
    }
}
