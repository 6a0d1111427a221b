/*
 * Requests the user's history and hands the parsed ApiResponse to a listener; the fetcher is
 * itself the response callback passed to its NetworkClient.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

public class HistoryFetcher extends NetworkClient.ResponseCallback {
    public interface HistoryListener {
        void onHistoryLoaded(ApiResponse response);
    }

    private Context context;
    /**
     * Each fetch overwrites the listener, so a pending response goes to the latest one.
     */
    private HistoryListener listener;
    private NetworkClient client;

    public HistoryFetcher(Context ctx) {
        // Falls back to the given context when no application context is available.
        ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.context = ctx;
        client = new NetworkClient(this.context);
    }

    public void fetchHistory(HistoryListener listener) {
        this.listener = listener;
        String url = BaseUrls.buildUrlWithDefaults(context, "http://api.forumhub.example/api/user/history");
        client.get(url, this);
    }

    @Override
    public void onSuccess(Object raw) {
        // The parsed response is forwarded with no status check, so the listener must interpret
        // failures itself.
        ApiResponse response = ApiResponse.parse(raw);
        if (listener != null) {
            listener.onHistoryLoaded(response);
        }
    }
}
