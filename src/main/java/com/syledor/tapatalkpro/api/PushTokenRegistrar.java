/*
 * Registers a push token with the logging service. It builds a URL carrying token, app and user
 * parameters and sends it through NetworkClient; the response is ignored.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

public class PushTokenRegistrar {

    private Context context;

    public void registerToken(String token, String userId) {
        String url = "https://log.appservice.example/register_token_rb.php";
        url = BaseUrls.buildUrl(context, url, true, false);

        String urlExtra = "token=" + token;
        String urlAid = "aid=YOUR_APP_ID";
        // A missing or empty user ID is sent as uid=0.
        String urlUid = "uid=" + (StringUtils.isEmpty((CharSequence) userId) ? "0" : userId);

        url = BaseUrls.appendParams(url, urlExtra, urlAid, urlUid, "");

        NetworkClient network = new NetworkClient(context);
        network.request(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) { 
            }
        });
    }

    public PushTokenRegistrar(Context context) {
        this.context = context;
    }
}
