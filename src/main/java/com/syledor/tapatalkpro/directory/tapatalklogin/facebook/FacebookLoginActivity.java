package com.syledor.tapatalkpro.directory.tapatalklogin.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syledor.tools.DebugLog;

import java.util.Arrays;

/**
 * Runs a Facebook login and returns to the caller (request code 100 of TapatalkIdSignUtil). On
 * success the result is RESULT_OK with the extras "token" and "id"; a cancelled or failed login
 * returns RESULT_CANCELED.
 */
public class FacebookLoginActivity extends Activity {

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Intent data = new Intent();
                data.putExtra("token", loginResult.getAccessToken().getToken());
                data.putExtra("id", loginResult.getAccessToken().getUserId());
                setResult(RESULT_OK, data);
                finish();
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
