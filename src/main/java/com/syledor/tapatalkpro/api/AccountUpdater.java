/*
 * Wraps three account changes (a new email, a password change, and setting a password with an
 * OAuth token) as RxJava 1 observables of AccountResult. Each observable is cold, so every
 * subscription sends its own request, and a response handler holding the emitter pushes the
 * outcome to the subscriber. In BUFFER mode, emitted results are held until the subscriber
 * requests them.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;

import shared.support.util.helpers.StringHelper;

import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class AccountUpdater {
    /**
     * This holds the application context rather than the context passed in, so a long-lived
     * updater does not keep an Activity alive.
     */
    Context context;

    public AccountUpdater(Context ctx) {
        this.context = ctx.getApplicationContext();
    }

    /**
     * Each subscription builds a fresh NetworkClient and posts the common parameters plus the
     * email.
     */
    public Observable<AccountResult> updateEmail(final String email) {
        return Observable.create(new Action1<Emitter<AccountResult>>() {
            @Override
            public void call(final Emitter<AccountResult> emitter) {
                NetworkClient client = new NetworkClient(context);
                HashMap map = StringHelper.commonParams(context);
                map.put("email", email);
                client.post("https://api.forumhub.example/api/user/email/update", map, new EmailConfirmHandler(AccountUpdater.this, email, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public Observable<AccountResult> changePassword(String oldPassword, String newPassword) {
        final HashMap<String, Object> params = new HashMap<>();
        // Both passwords are encoded once, when this method is called, and every subscription
        // reuses the same params map.
        params.put("old_password", StringUtils.encodePassword(oldPassword));
        params.put("new_password", StringUtils.encodePassword(newPassword));
        return Observable.create(new PasswordUpdateAction(this, params), Emitter.BackpressureMode.BUFFER);
    }

    public Observable<AccountResult> setPasswordWithOauth(final String newPassword,
                                                          final String oauthBy,
                                                          final String oauthToken,
                                                          final String email) {
        final HashMap<String, Object> params = new HashMap<>();
        // Only the new password is encoded; the OAuth provider, token and email are sent as given.
        params.put("new_password", StringUtils.encodePassword(newPassword));
        params.put("oauth_by", oauthBy);
        params.put("oauth_token", oauthToken);
        params.put("email", email);
        return Observable.create(new PasswordUpdateAction(this, params), Emitter.BackpressureMode.BUFFER);
    }

    /**
     * This is the value emitted to subscribers; errorCode stays 0 whenever a handler never sets
     * it.
     */
    public static class AccountResult {
        public boolean success;
        public String message;
        public int errorCode;
    }
}
