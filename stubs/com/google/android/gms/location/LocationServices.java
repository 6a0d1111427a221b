// Stand-in for com.google.android.gms.location.LocationServices (Google Play services).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/** The location API a GoogleApiClient is built with, and its fused location provider. */
public class LocationServices {

    public static final Api<Api.NoOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
