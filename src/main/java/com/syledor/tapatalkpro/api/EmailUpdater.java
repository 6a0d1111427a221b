/*
 * Sends an email address to a fixed endpoint, together with the default request parameters, and
 * reports whether the response status is ok. updateEmail returns without any callback when the
 * context is null or the email is empty. The callback is stored in a field and the response
 * handler reads that field. A later call on the same instance therefore replaces the callback that
 * earlier pending requests report to.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

/**
 * Updates the email for quiet sign ups.
 */
public class EmailUpdater {

    public interface UpdateCallback {
        void onResult(boolean success);
    }

    private Context context;
    private UpdateCallback callback;

    public EmailUpdater(Context c) {
        context = c;
    }

    public void updateEmail(String email, final UpdateCallback callback) {
        // Both early returns end silently: the callback is never invoked, so callers must not wait
        // on it in these cases.
        if (context == null) {
            return;
        }

        if (StringUtils.isEmpty(email)) {
            return;
        }

        this.callback = callback;
        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        builder.addParam("email", email);
        builder.addDefaultParams(true, true);

        HashMap<String, Object> params = builder.toMap();
        final String backupUrl = "http://apis.forumapp.example/api/silent_user/email/update";
        NetworkClient engine = new NetworkClient(context);
        engine.post(backupUrl, params, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // Reads the field rather than the parameter, so the latest callback set on this
                // instance receives the result.
                if (EmailUpdater.this.callback == null) {
                    return;
                }
                ApiResponse response = ApiResponse.parse(object);
                // An unparsable response counts as a failure, the same as a non-ok status.
                boolean success = response != null && response.isStatusOk();
                EmailUpdater.this.callback.onResult(success);
            }
        });
    }
}
