/*
 * Asks the account server whether an email address is already registered, optionally together with
 * a username, and reports the answer through EmailCheckCallback. checkEmailExists builds the
 * request parameters and posts them through NetworkClient. Its success handler then turns the
 * ApiResponse into the four callback arguments.
 */
package com.syledor.tapatalkpro.b.account;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.HashMap;

public class EmailCheckClient {

    private Context context;

    public EmailCheckClient(Context context) {
        this.context = context;
    }

    private EmailCheckCallback callback;

    /**
     * Nothing is sent when callback is null. The username parameter is added to the map only when
     * uName is non-empty, and it is added after the builder has produced that map.
     */
    public void checkEmailExists(final String fieldValue, final String uName, EmailCheckCallback callback) {
        if (callback == null) return;
        this.callback = callback;

        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        builder.addParam("email", fieldValue);
        String url = "https://sso.forumhub.example/api/user/check_email_exist";
        HashMap<String, Object> param = builder.toMap();
        if (!StringUtils.isEmpty(uName)) param.put("username", uName);
        new NetworkClient(context).request(url, param, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                ApiResponse apiResponse = ApiResponse.parse(o);
                // An unparseable response is reported with a null error flag, false for the
                // username check, the localized network error text and an empty suggested name.
                if (apiResponse == null) {
                    EmailCheckClient.this.callback.onResult(null, false, context.getString(R.string.network_error), "");
                    return;
                }
                JsonConfigReader reader = new JsonConfigReader(apiResponse.getDataObject());
                // The error argument is the negation of the status flag, so true means the server
                // answered with a failed status. Missing data fields fall back to the reader's
                // boolean default and to an empty suggested name.
                EmailCheckClient.this.callback.onResult(
                        !apiResponse.isStatusOk(),
                        reader.getBoolean("username_exists", JsonConfigReader.defaultBoolean),
                        apiResponse.getDescription(),
                        reader.getString("available_username", ""));
            }
        });
    }

    public interface EmailCheckCallback {
        void onResult(Boolean error, boolean userNameExists, String description, String availableUserName);
    }

}
