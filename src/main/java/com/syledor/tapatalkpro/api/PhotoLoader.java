/*
 * Requests a user photo from the photos API and returns the parsed ApiResponse to a PhotoCallback;
 * the loader is its own network callback.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

public class PhotoLoader extends NetworkClient.ResponseCallback {
    private PhotoCallback callback;
    private NetworkClient client;
    private Context context;

    public PhotoLoader(Context context) {
        // Use the application context when there is one
        Context appContext = context.getApplicationContext();
        // The context is kept as long as this loader and its NetworkClient, so the application
        // context is preferred and the given one is used only when none is returned.
        this.context = appContext == null ? context : appContext;
        this.client = new NetworkClient(this.context);
    }

    public void loadPhoto(String photoId, PhotoCallback callback) {
        // Replaced by each call, so replies to overlapping requests on one loader all reach the
        // latest callback.
        this.callback = callback;

        String url = BaseUrls.buildUrlWithDefaults(context, "http://apis.forumapp.example/api/user/photos");

        if (!StringUtils.isEmpty(photoId)) url = url + "&photo_id=" + photoId;

        client.get(url, this);
    }

    @Override
    public void onSuccess(Object body) {
        ApiResponse response = ApiResponse.parse(body);
        callback.onPhotoResponse(response);
    }

    public interface PhotoCallback {
        void onPhotoResponse(ApiResponse response);
    }
}
