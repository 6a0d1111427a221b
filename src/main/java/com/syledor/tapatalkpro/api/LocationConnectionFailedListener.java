/*
 * Cleans up after a failed location-client connection by disconnecting the helper's client if it
 * reports connected. No initiate request is sent on this path.
 */
package com.syledor.tapatalkpro.api;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

class LocationConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final LocationSearchHelper owner;

    LocationConnectionFailedListener(LocationSearchHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        GoogleApiClient apiClient = owner.apiClient;
        if (apiClient != null && apiClient.isConnected()) {
            owner.apiClient.disconnect();
        }
    }
}
