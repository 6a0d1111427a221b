package com.syledor.tapatalkpro.directory.tapatalklogin.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syledor.tools.DebugLog;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Runs a Facebook login and returns to the caller (request code 100 of TapatalkIdSignUtil). On
 * success the result is RESULT_OK with the extras "token", "id" and, from the Graph "me" request,
 * "email" and "data" (the user's JSON); a cancelled or failed login returns RESULT_CANCELED.
 */
public class FacebookLoginActivity extends Activity {

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The email and name come from the Graph "me" request; the caller checks the email.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Intent data = new Intent();
                        data.putExtra("token", loginResult.getAccessToken().getToken());
                        data.putExtra("id", loginResult.getAccessToken().getUserId());
                        if (object != null) {
                            data.putExtra("email", object.optString("email"));
                            data.putExtra("data", object.toString());
                        }
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                DebugLog.log("track_account", "Facebook login failed: " + error.getMessage());
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
