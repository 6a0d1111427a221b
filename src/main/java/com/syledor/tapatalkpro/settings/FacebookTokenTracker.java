package com.syledor.tapatalkpro.settings;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

/**
 * Keeps the Facebook token of UpdateTTIDPwdEmailActivity current, for setting a password on a
 * Facebook-connected account.
 */
class FacebookTokenTracker extends AccessTokenTracker {
    private final UpdateTTIDPwdEmailActivity host;

    FacebookTokenTracker(UpdateTTIDPwdEmailActivity host) {
        this.host = host;
    }

    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        host.accessToken = currentAccessToken;
        host.token = currentAccessToken == null ? "" : currentAccessToken.getToken();
    }
}
