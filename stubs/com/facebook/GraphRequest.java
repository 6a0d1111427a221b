// Stand-in for com.facebook.GraphRequest (Facebook SDK).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API request for the logged-in user ("me"). It answers on the main thread with the id,
 * and the name and email of the stand-in device's account (see LoginManager), for the current
 * token; for any other token the answer is null.
 */
public class GraphRequest {

    /** Hears the answer of a request for one object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        String email = System.getProperty(LoginManager.ACCOUNT_PROPERTY, "");
        if (email.isEmpty() || accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return null;
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", accessToken.getUserId());
            me.put("name", email.contains("@") ? email.substring(0, email.indexOf('@')) : email);
            me.put("email", email);
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
