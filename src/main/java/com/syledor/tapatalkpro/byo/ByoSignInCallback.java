/*
 * Feeds the silent sign-up outcome into handlePurchase's deferred: success resolves it with true,
 * the one value that forces an immediate register-token send, and failure rejects it with null.
 */
package com.syledor.tapatalkpro.byo;

import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.ApiResponse;

import org.jdeferred.Deferred;

final class ByoSignInCallback implements TapatalkIdSignHelper.SignInCallback {
    final Deferred deferred;

    ByoSignInCallback(final Deferred deferred) {
        this.deferred = deferred;
    }

    @Override
    public void onSignInResult(final boolean result, final ApiResponse response) {
        if (result) {
            deferred.resolve(true);
        } else {
            deferred.reject(null);
        }
    }
}
