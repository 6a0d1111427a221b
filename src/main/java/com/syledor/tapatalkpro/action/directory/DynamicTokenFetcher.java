/*
 * Obtains a per-forum dynamic token, answering from the cache when allowed and otherwise
 * requesting one from the server and caching it. fetchToken stores the callback in a field that
 * handleTokenResponse reads later, so a second fetch on the same instance before the first answers
 * sends the earlier result to the newer callback. Results arrive through TokenCallback, where
 * readFromCache tells a cached token from a fresh one.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import com.syledor.tapatalkpro.cache.ForumTokenCache;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkBlockDialog;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.request.BaseUrls;
import com.tapatalk.kontrolkalemicomforum.R;

public class DynamicTokenFetcher {

    private Context context;
    private TokenCallback listener;

    private TapatalkEngine.CallMethod callMethod;
    public DynamicTokenFetcher (Context context, TapatalkEngine.CallMethod callMethod) {
        this.context = context;
        this.callMethod = callMethod;
    }
    /**
     * Returns without any callback when context is null or forumId is zero or negative. The cache
     * is read only when ignoreCache is false and a listener is present, and an empty cached token
     * falls through to the network request.
     */
    public void fetchToken(final int forumId, boolean ignoreCache, TokenCallback listener) {
        this.listener = listener;

        if (context == null || forumId <= 0) return;

        // read token from cache
        if (!ignoreCache && listener != null) {

            String token = ForumTokenCache.getToken(forumId);

            if (!StringUtils.isEmpty(token)) {
                listener.onResult(true, token, true, "");
                return;
            }
        }

        String url = BaseUrls.buildUrlWithDefaults(context, "https://sso.forumhub.example/api/sso/dynamic_token/create?fid=" + forumId);

        NetworkClient networkClient = new NetworkClient(context);
        networkClient.setDebugMode(true);
        // ASNC uses GET, and any other call method a synchronous POST to the same URL, so the
        // caller's thread has the token when this returns.
        if(callMethod == TapatalkEngine.CallMethod.ASNC){
            networkClient.get(url, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleTokenResponse(forumId, response);
                }
            });
        }else {
            networkClient.syncPostObject(url, null, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleTokenResponse(forumId, response);
                }
            });
        }

    }

    /**
     * Turns a raw response into one callback. If the response does not parse, the network block
     * dialog is shown and the message carries NoResponse. If it parses but has no dynamic_token,
     * the message carries the API code and server. Only a non-empty token is saved, and success is
     * reported exactly when the token is non-empty, always with readFromCache false.
     */
    private void handleTokenResponse(int forumId, Object response) {
        ApiResponse api = ApiResponse.parse(response);

        // do network block process
        if (api == null) {
            new NetworkBlockDialog(context).showDialogIfNeeded(true);
        }

        // parse api call result
        String dyToken = "";
        String msg = "";

        if (api != null) {
            JsonConfigReader reader = new JsonConfigReader(api.getDataObject());
            dyToken = reader.getString("dynamic_token", "");
            if (StringUtils.isEmpty(dyToken)) {
                msg = context.getResources().getString(R.string.tk_api_error_param, "dynamic_token", String.valueOf(api.getCode()), api.getServer());
            }
        } else {
            msg = context.getResources().getString(R.string.tk_api_error_param, "dynamic_token", "NoResponse", "null");
        }

        // cache it
        if (!StringUtils.isEmpty(dyToken)) {
            ForumTokenCache.saveToken(forumId, dyToken);
        }

        if (listener != null) {
            listener.onResult(!StringUtils.isEmpty(dyToken), dyToken, false, msg);
        }
    }

    /**
     * On success msg is empty; on failure token is empty and msg holds the formatted error text.
     */
    public interface TokenCallback {
        void onResult(boolean success, String token, boolean readFromCache, String msg);
    }
}
