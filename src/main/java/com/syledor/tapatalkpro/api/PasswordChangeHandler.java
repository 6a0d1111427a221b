/*
 * Turns a password-update response into a single AccountResult, emits it on the Rx emitter, and
 * then completes. It reads the context for its messages through the owning action's owner.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.tapatalk.kontrolkalemicomforum.R;

import okhttp3.Call;

import rx.Emitter;

class PasswordChangeHandler extends NetworkClient.ResponseCallback {
    final PasswordUpdateAction owner;
    final Emitter emitter;
    PasswordChangeHandler(PasswordUpdateAction owner, Emitter emitter) {
        super();
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object obj) {
        ApiResponse response = ApiResponse.parse(obj);
        AccountUpdater.AccountResult result = new AccountUpdater.AccountResult();
        Context context = owner.owner.context;
        // An unparsable response gives the network-error text and leaves errorCode at 0.
        if (response == null) {
            result.success = false;
            result.message = context.getString(R.string.network_error);
        } else if (response.isStatusOk()) {
            result.success = true;
            result.errorCode = response.getCode();
            result.message = context.getString(R.string.tapatalkid_changepassword_success_and_login_agin);
        } else {
            result.success = false;
            result.errorCode = response.getCode();
            // The server's description is used when it is non-empty; otherwise the generic
            // network-error text is used.
            result.message = StringUtils.isEmpty((CharSequence) response.getDescription()) ?
                    context.getString(R.string.network_error) : response.getDescription();
        }
        emitter.onNext(result);
        emitter.onCompleted();
    }

    @Override
    public void onFailure(Call call, Exception e) {
        emitter.onNext(null);
        emitter.onCompleted();
    }
}
