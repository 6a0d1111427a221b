/*
 * Sends a multi-follow request for a string of user ids and passes the parsed response to an
 * optional callback.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

public class FollowUsers {
    private Context context;

    public interface FollowCallback {
        void onResult(ApiResponse response);
    }

    public FollowUsers(Context context) {
        this.context = context;
    }

    public void followUsers(String userIds, FollowCallback callback) {
        // The ids are saved as followed in the local store before the request is sent, so the
        // local state changes whatever the server answers.
        DaoManager.getInstance().saveFollowing(userIds);
        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        builder.withAuId();
        builder.withToken();
        // The base parameters carry the au id and the token; target_au_ids is added on top as the
        // same string that was passed in.
        HashMap<String, Object> params = builder.toMap();
        params.put("target_au_ids", userIds);

        NetworkClient client = new NetworkClient(context);
        client.post("https://apis.forumapp.example/api/user/multi_follow", params, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if(callback != null)
                    callback.onResult(ApiResponse.parse(data));
            }
        });
    }
}
