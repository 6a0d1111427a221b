/*
 * Receives the forgetPassword reply for ForgetPasswordFragment, dismisses its progress dialog and
 * hands the result to showResetPasswordDialog; an error only dismisses the dialog.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import com.syledor.tapatalkpro.account.remote.AccountApi;

import rx.Subscriber;

class ResetCheckSubscriber extends Subscriber {
    final ForgetPasswordFragment fragment;

    ResetCheckSubscriber(ForgetPasswordFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Any exception while dismissing is ignored, and no message is shown for the error itself.
        try {
            fragment.progressDialog.dismiss();
        } catch (Exception exception) {
            //ignore
        }
    }

    @Override
    public void onNext(Object object) {
        // Assumes forgetPassword emits AccountApi.PasswordResult objects.
        AccountApi.PasswordResult response = (AccountApi.PasswordResult) object;
        try {
            fragment.progressDialog.dismiss();
            fragment.showResetPasswordDialog(response);
        } catch (Exception e) {
            //ignore
        }

    }
}
