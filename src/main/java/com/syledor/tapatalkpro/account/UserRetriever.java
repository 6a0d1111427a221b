/*
 * Asks a web API whether a user name exists as a silent user in a forum and reports the answer
 * through RetrieveCallback. When it does exist, the returned user is also stored in the shared
 * UserSession.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserRetriever {

    /**
     * Held in a field, so a second retrieveUser call on the same instance redirects the first
     * request's answer to the newer listener.
     */
    RetrieveCallback listener;

    public interface RetrieveCallback {
        void onResult(boolean success, boolean exist);
    }

    public void retrieveUser(int fid, String userName, RetrieveCallback listener) {
        this.listener = listener;
        TapatalkApp app = TapatalkApp.getInstance();
        String uri = BaseUrls.buildUrlWithDefaults(app, "https://apis.example/api/user/retrieve");
        // fid and uid are appended after the default parameters, and the name is URL-encoded, so
        // "a b" goes out as a+b.
        uri += "&fid=" + fid + "&uid=" + encodeParam(userName);
        NetworkClient networkClient = new NetworkClient(app);
        networkClient.get(uri, new NetworkClient.ResponseCallback() {
            @Override
            public Object convert(Object source) {
                return parseSilentUser(ApiResponse.parse(source));
            }

            @Override
            public void onSuccess(Object result) {
                RetrieveCallback callback = UserRetriever.this.listener;
                if (callback == null) {
                    return;
                }
                // A null parse result reports (false, false); otherwise success is true and exist
                // follows the parsed flag.
                callback.onResult(result != null, result != null && (Boolean) result);
            }
        });
    }

    private static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every Java platform, so this only rethrows to satisfy
            // the checked exception.
            throw new IllegalStateException(e);
        }
    }

    private Boolean parseSilentUser(ApiResponse response) {
        // null means the response or its status failed, while false means a valid reply with no
        // silent user.
        if (response == null) {
            return null;
        }
        if (!response.isStatusOk()) {
            return null;
        }
        JSONObject dataObj = response.getDataObject();
        if (dataObj != null && dataObj.optJSONObject("existing_silent_user") != null) {
            JSONObject user = dataObj.optJSONObject("existing_silent_user");
            UserSession.getInstance().updateUser(user, true);
            return true;
        }
        return false;
    }
}
