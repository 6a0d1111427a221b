/*
 * Handles the result of a register-email request for UpdateEmailFragment. Every outcome hides the
 * fragment's progress dialog. On success it also stores the email in the forum status and closes
 * the activity.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;

import rx.Subscriber;

class RegisterEmailSubscriber extends Subscriber {
    final UpdateEmailFragment owner;
    final String email;
    RegisterEmailSubscriber(UpdateEmailFragment owner, String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Errors only dismiss the progress dialog; no message is shown and the keyboard stays
        // open.
        owner.progressDialog.hide();
    }

    @Override
    public void onNext(Object o) {
        // Each emitted item must be an EngineResponse. Both outcomes toast getErrorMessage, so the
        // server's message is shown on success as well.
        EngineResponse response = (EngineResponse) o;
        owner.progressDialog.hide();
        TkUtils.hideKeyboard(owner.activity);
        if (response.isSuccess()) {
            StringUtils.showToast(owner.activity, response.getErrorMessage());
            owner.forumStatus.setRegisterEmail(email);
            owner.activity.finish();
        } else {
            StringUtils.showToast(owner.activity, response.getErrorMessage());
        }
    }
}
