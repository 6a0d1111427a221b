/*
 * Asks the chat service to ban the user with the given id and passes the parsed reply to
 * BanUserCallback. Only a reply that holds a data object reaches the callback. Any other reply is
 * dropped without a call, and this class handles no network failure of its own.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

public class BanUserRequest {

    private Context context;

    public BanUserRequest(Context context){
        this.context = context;
    }

    public void banUser(final String targetAuId, final BanUserCallback callback) {
        // The target id is concatenated straight into the query string.
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.forumchat.example/api/user/ban?target_au_id=" + targetAuId);
        new NetworkClient(context).requestAsync(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                ApiResponse response = ApiResponse.parse(data);
                if (response == null || response.getDataObject() == null){
                    // an empty or invalid response is not passed on
                    return;
                }
                callback.onResult(response);
            }
        });
    }

    public interface BanUserCallback{

        void onResult(ApiResponse response);

    }

}
