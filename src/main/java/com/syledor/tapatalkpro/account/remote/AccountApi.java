/*
 * Sends account changes for one forum (a password reset, an email change and two forms of password
 * change) as RxJava observables. Each method builds a TapatalkEngine with its own callback when
 * subscribed, so every subscription sends one request; the callback emits one item and completes,
 * and BUFFER holds that item until it is requested. Signed requests read the password, name and
 * auth key from the UserSession singleton at call time.
 */
package com.syledor.tapatalkpro.account.remote;

import android.content.Context;
import android.text.TextUtils;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class AccountApi {

    private ForumStatus forumStatus;
    private Context context;

    public AccountApi(Context context, ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
        // Keeps the application context rather than the one passed in, so this object does not
        // hold the caller's context.
        this.context = context.getApplicationContext();
    }

    public Observable<PasswordResult> forgetPassword(final String newPassword) {
        return Observable.create(new Action1<Emitter<PasswordResult>>() {

            @Override
            public void call(Emitter<PasswordResult> emitter) {

                ForgetPasswordCallback passwordCallback = new ForgetPasswordCallback(this, emitter);

                TapatalkEngine passwordEngine = new TapatalkEngine(passwordCallback, forumStatus, context, null);
                ArrayList<Object> forumParams = new ArrayList<Object>();
                // The new password is sent as bytes in the platform charset.
                forumParams.add(newPassword.getBytes());

                // Under SSO registration with a stored session password, the call also sends that
                // password and a signature of forumId|username|authKey; for example, forum 42,
                // user ann and key k sign 42|ann|k. Otherwise only the new password is sent.
                if (forumStatus.isSsoRegister() && !TextUtils.isEmpty(UserSession.getInstance().getPassword())) {
                    forumParams.add(UserSession.getInstance().getPassword());
                    String sign = forumStatus.getForumId() + "|" + UserSession.getInstance().getUsername() + "|" + UserSession.getInstance().getAuthKey();
                    forumParams.add(StringUtils.sign(sign));
                }

                passwordEngine.call("forget_password", forumParams);
            }

        }, Emitter.BackpressureMode.BUFFER);

    }

    public Observable<EngineResponse> updateEmail(final String email, final String password) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {

            @Override
            public void call(Emitter<EngineResponse> emitter) {

                EmailCallback listener = new EmailCallback(this, emitter);
                TapatalkEngine engine = new TapatalkEngine(listener, forumStatus, context, null);

                ArrayList<Object> paramList = new ArrayList<>();
                // Email, then password, both sent as bytes in that order.
                paramList.add(email.getBytes());
                paramList.add(password.getBytes());
                engine.call("update_email", paramList);
            }

        }, Emitter.BackpressureMode.BUFFER);

    }

    public Observable<EngineResponse> updatePassword(final String password) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {

            @Override
            public void call(Emitter<EngineResponse> emitter) {

                PasswordCallback passwordCallback = new PasswordCallback(this, emitter);
                TapatalkEngine passwordEngine = new TapatalkEngine(passwordCallback, forumStatus, context, null);

                ArrayList<Object> passparams = new ArrayList<>();
                passparams.add(password.getBytes());
                // Unlike forgetPassword, this always appends the session password and signature,
                // with no SSO check and no check for an empty password.
                passparams.add(UserSession.getInstance().getPassword());
                String sign = forumStatus.getForumId() + "|" + UserSession.getInstance().getUsername() + "|" + UserSession.getInstance().getAuthKey();
                passparams.add(StringUtils.sign(sign));
                passwordEngine.call("update_password", passparams);
            }

        }, Emitter.BackpressureMode.BUFFER);

    }

    public Observable<EngineResponse> updatePasswordDirect(final String oldPassword, final String newPassword) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {

            @Override
            public void call(Emitter<EngineResponse> emitter) {

                PasswordPairCallback passwordCallback = new PasswordPairCallback(this, emitter);
                TapatalkEngine passwordEngine = new TapatalkEngine(passwordCallback, forumStatus, context, null);

                ArrayList<Object> passparams = new ArrayList<Object>();
                passparams.add(oldPassword.getBytes());
                passparams.add(newPassword.getBytes());
                // Uses the same update_password method as updatePassword, but with two arguments,
                // the old and new password bytes, and no signature.
                passwordEngine.call("update_password", passparams);
            }

        }, Emitter.BackpressureMode.BUFFER);

    }

    /**
     * Item emitted by forgetPassword: verified comes from the response map and errorMessage from
     * the engine response.
     */
    public static class PasswordResult {
        public boolean verified;
        public String errorMessage;
    }

}
