/*
 * Fetches the info of a shared cloud file by share id and delivers it as a parsed ApiResponse to a
 * ShareListener. requestShare stores the listener and issues a GET with this instance as the
 * callback, and onSuccess parses and forwards the response. The instance holds one listener, so a
 * second request replaces the listener that a pending response will reach.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

public class ShareLoader extends NetworkClient.ResponseCallback {
    private Context context;
    private NetworkClient httpClient;
    private ShareListener listener;

    public void requestShare(String shareId, ShareListener listener) {
        this.listener = listener;

        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.forumapp.example/api/cloud/files");
        url += "&share_id=" + shareId;
        httpClient.get(url, this);
    }

    public static interface ShareListener {
        public void onShareInfo(ApiResponse response);
    }

    public ShareLoader(Context context) {
        Context ctx = context.getApplicationContext();
        // Holding the application context keeps the loader from referencing an Activity; the given
        // context is used when it has none.
        this.context = ctx != null ? ctx : context;
        this.httpClient = new NetworkClient(this.context);
    }

    @Override
    public void onSuccess(Object data) {
        ApiResponse response = ApiResponse.parse(data);
        // A response that arrives with no listener set is parsed and dropped.
        if (listener != null) {
            listener.onShareInfo(response);
        }
    }
}
