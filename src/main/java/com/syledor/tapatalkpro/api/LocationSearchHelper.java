/*
 * Sends an app-initiate request to the search service, optionally carrying the device's last known
 * location and an advertising ID. startSearch hands off to AdvertisingIdTask. connectApiClient
 * creates a location client whose callbacks store the location in this helper, call
 * sendInitiateRequest and disconnect. The package-visible fields are the state that those
 * callbacks and the task share.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.BaseUrls;

import common.code.shared.helpers.StringHelper;

public class LocationSearchHelper {

    Context context;
    GoogleApiClient apiClient;
    /**
     * While this is null, sendInitiateRequest sends nothing.
     */
    String adId = null;
    Location location = null;

    // Replaces any existing client with a new one that requests the last known location.
    void connectApiClient() {
        GoogleApiClient apiClient = this.apiClient;
        if (apiClient != null) {
            apiClient.disconnect();
            this.apiClient = null;
        }
        // The old client is disconnected first, so only one client at a time calls back into this
        // helper.
        this.apiClient = new GoogleApiClient.Builder(TapatalkApp.getInstance())
                .addConnectionCallbacks(new LocationConnectionCallbacks(this))
                .addOnConnectionFailedListener(new LocationConnectionFailedListener(this))
                .addApi(LocationServices.API).build();
        this.apiClient.connect();
    }

    void disconnectApiClient() {
        GoogleApiClient apiClient = this.apiClient;
        if (apiClient != null && apiClient.isConnected()) {
            this.apiClient.disconnect();
        }
    }

    void sendInitiateRequest() {
        // Sent only when an ad ID is present and the context is either unrestricted or the user
        // has given consent.
        if (adId != null && (!StringUtils.isRestricted(context) || UserSession.getInstance().hasConsent())) {
            TapatalkApp app = TapatalkApp.getInstance();
            Location location = this.location;
            String adId = this.adId;
            String url = BaseUrls.buildUrlWithDefaults(app, "https://search.appservice.example/api/app/initiate");
            if (location != null) {
                url = StringHelper.builderOf(url, "&lat=").append(location.getLatitude()).append("&lon=")
                        .append(location.getLongitude()).append("&accuracy=").append(location.getAccuracy())
                        .toString();
            }

            // Example: location (51.5, -0.1) with accuracy 20.0 and adId "abc" appends
            // "&lat=51.5&lon=-0.1&accuracy=20.0&ad_id=abc" to the base URL. An empty adId adds no
            // ad_id parameter.
            String requestUrl = !StringUtils.isEmpty((CharSequence) adId) ? StringHelper.concat(url, "&ad_id=", adId) : url;

            ForumOpener.fetchRemote((Context) TapatalkApp.getInstance(), requestUrl, (ForumOpener.ForumCallback) null);
        }
    }

    public void startSearch() {
        new AdvertisingIdTask(this).execute(new Void[0]);
    }

    public LocationSearchHelper(Context context) {
        this.context = context;
    }
}
