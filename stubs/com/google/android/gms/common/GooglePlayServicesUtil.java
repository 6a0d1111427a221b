// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services).
package com.google.android.gms.common;

import android.content.Context;

/** Play services check of the stand-in device, which has them up to date. */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
