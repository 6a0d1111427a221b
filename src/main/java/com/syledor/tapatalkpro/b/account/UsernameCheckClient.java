/*
 * Asks the account server whether a username is taken and reports the outcome through
 * UsernameCheckCallback. checkUsernameExists sends only the username parameter through
 * NetworkClient. The success handler reduces the ApiResponse to an error flag and the response
 * detail.
 */
package com.syledor.tapatalkpro.b.account;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

import com.syledor.tapatalkpro.net.RequestParamsBuilder;

public class UsernameCheckClient {

    private Context context;

    public UsernameCheckClient(Context context) {
        this.context = context;
    }

    private UsernameCheckCallback callback;
    /**
     * Returns without sending anything when checkCallback is null. Otherwise the field holds this
     * callback for the response handler.
     */
    public void checkUsernameExists(final String userName, UsernameCheckCallback checkCallback) {
        if (checkCallback == null) return;
        this.callback = checkCallback;

        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        builder.addParam("username", userName);
        String url = "https://sso.forumhub.example/api/user/check_username_exist";
        HashMap<String, Object> param = builder.toMap();
        new NetworkClient(context).request(url, param, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                ApiResponse apiResponse = ApiResponse.parse(o);
                // An unparseable response is reported as error false with an empty description.
                if (apiResponse == null) {
                    callback.onResult(false, "");
                    return;
                }
                // The error flag is true when the status is not OK, and the text comes from
                // getDetail.
                callback.onResult(!apiResponse.isStatusOk(), apiResponse.getDetail());
            }
        });
    }

    public interface UsernameCheckCallback {
        void onResult(Boolean error, String description);
    }

}
