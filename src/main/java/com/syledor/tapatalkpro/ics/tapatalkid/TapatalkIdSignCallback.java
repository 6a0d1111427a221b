/*
 * Wraps a sign-in callback: the delegate, if set, gets every result first, and on success
 * TapatalkIdSignHelper then finishes the profile login for the stored activity with a false flag.
 */
package com.syledor.tapatalkpro.ics.tapatalkid;

import android.app.Activity;

import com.syledor.tapatalkpro.net.ApiResponse;

final class TapatalkIdSignCallback implements TapatalkIdSignHelper.SignInCallback {
    final Activity activity;
    final TapatalkIdSignHelper.SignInCallback delegate;

    TapatalkIdSignCallback(TapatalkIdSignHelper.SignInCallback delegate, Activity activity) {
        this.delegate = delegate;
        this.activity = activity;
    }

    @Override
    public void onSignInResult(boolean success, ApiResponse response) {
        if (null != delegate) {
            delegate.onSignInResult(success, response);
        }
        if (success) {
            TapatalkIdSignHelper.finishProfileLogin(activity, false);
        }
    }
}
