/*
 * Maps the server reply to a confirmation-email request into one AccountUpdater.AccountResult,
 * pushes it to an RxJava Emitter and completes the stream. A reply that cannot be parsed and a
 * transport failure both give a failed result with the generic network error text. A parsed reply
 * also carries its code, with the server description or that same fallback text as the message.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.tapatalk.kontrolkalemicomforum.R;

import okhttp3.Call;

import rx.Emitter;

class EmailConfirmHandler extends NetworkClient.ResponseCallback{
    final Emitter emitter;
    final AccountUpdater owner;
    final String email;
    EmailConfirmHandler(AccountUpdater owner, String email, Emitter emitter) {
        this.owner = owner;
        this.email = email;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object data) {
        ApiResponse resp = ApiResponse.parse(data);
        AccountUpdater.AccountResult accountResult = new AccountUpdater.AccountResult();
        // A null parse result has no code to copy, so errorCode is not set on this path.
        if (resp == null) {
            accountResult.success = false;
            accountResult.message = this.owner.context.getString(R.string.network_error);
        } else if (resp.isStatusOk()) {
            accountResult.success = true;
            accountResult.errorCode = resp.getCode();
            // The success message fills the address given to the constructor into the
            // confirmation_email_send string.
            accountResult.message = this.owner.context.getString(R.string.confirmation_email_send, this.email);
        } else {
            accountResult.success = false;
            accountResult.errorCode = resp.getCode();
            String err_msg = resp.getDescription();
            // An empty server description falls back to the generic network error text, so the
            // message is never empty.
            if (StringUtils.isEmpty(err_msg)) {
                err_msg = this.owner.context.getString(R.string.network_error);
            }
            accountResult.message = err_msg;
        }

        emitter.onNext(accountResult);
        emitter.onCompleted();
    }

    @Override
    public void onFailure(Call call, Exception e) {
        AccountUpdater.AccountResult accountResult = new AccountUpdater.AccountResult();
        accountResult.success = false;
        accountResult.message = this.owner.context.getString(R.string.network_error);
        // Each path calls onNext before onCompleted, so a subscriber always receives one result
        // before completion.
        emitter.onNext(accountResult);
        emitter.onCompleted();
    }
}
