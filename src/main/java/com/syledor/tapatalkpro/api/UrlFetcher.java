/*
 * Sends a GET request with NetworkClient for a URL first passed through
 * ServiceUrls.addIntSettingUrl. That call gets 1 when https is true and 0 otherwise.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

public class UrlFetcher {
    private Context context;
    private FetchListener listener;

    public UrlFetcher(Context context) {
        this.context = context;
    }

    public interface FetchListener {
    }

    public void fetch(String url, boolean https, FetchListener listener) {
        String tmp = ServiceUrls.addIntSettingUrl(context, url, https ? 1 : 0);
        NetworkClient nc = new NetworkClient(context);

        nc.get(tmp, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                FetchListener current = UrlFetcher.this.listener;
            }
        });
    }
}
