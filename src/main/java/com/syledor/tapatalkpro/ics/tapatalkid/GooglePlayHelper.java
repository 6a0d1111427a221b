package com.syledor.tapatalkpro.ics.tapatalkid;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import common.text.builder.util.StringHelper;

/**
 * The connection callbacks do nothing. Only the static status check is used.
 */
public class GooglePlayHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    static {
        StringHelper.builder("oauth2:").append(Plus.SCOPE_PLUS_PROFILE).append(" ")
                .append("https://www.googleapis.com/auth/plus.profile.emails.read").toString();
    }

    /**
     * Provide the status of Google Play services on the device.
     *
     * @param context - Using context to check this.
     * @return - the status of Google Play, or 9 if the check throws.
     * @see ConnectionResult#SUCCESS
     * @see ConnectionResult#SERVICE_MISSING
     * @see ConnectionResult#SERVICE_UPDATING
     * @see ConnectionResult#SERVICE_VERSION_UPDATE_REQUIRED
     * @see ConnectionResult#SERVICE_DISABLED
     * @see ConnectionResult#SERVICE_INVALID
     */
    public static int getPlayServicesStatus(Context context) {
        int status;
        try {
            // Any exception from the availability check is logged and replaced by 9, so this
            // method never throws. 9 differs from ConnectionResult.SUCCESS, which is 0.
            status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (Exception e) {
            e.printStackTrace();
            return 9;
        }
        return status;
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
