/*
 * Handles the location client's successful connection for LocationSearchHelper. It reads the last
 * known location when permitted, sends the helper's initiate request and then disconnects.
 */
package com.syledor.tapatalkpro.api;

import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import androidx.core.content.ContextCompat;

class LocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final LocationSearchHelper owner;

    LocationConnectionCallbacks(LocationSearchHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onConnected(Bundle bundle) {
        GoogleApiClient apiClient = owner.apiClient;
        if (apiClient != null && apiClient.isConnected()) {
            // Runtime permissions exist only from API 23, and 0 is
            // PackageManager.PERMISSION_GRANTED. Without the permission, owner.location is left
            // unchanged and the request carries no new coordinates.
            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(owner.context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                owner.location = LocationServices.FusedLocationApi.getLastLocation(owner.apiClient);
            }

            // Must follow the location read, because sendInitiateRequest reads owner.location.
            owner.sendInitiateRequest();
            owner.disconnectApiClient();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
