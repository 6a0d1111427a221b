/*
 * Routes the two-factor dialog's outcome to the fragment. A code goes to verifyTwoFactor. A cancel
 * is reported to the sign-in listener as failure code -1 with a localized message.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.view.TwoFactorVerifyDialog;
import com.tapatalk.kontrolkalemicomforum.R;

class TwoFactorListener implements TwoFactorVerifyDialog.OnVerifyListener {
    final ProfilePostsFragment fragment;
    TwoFactorListener(ProfilePostsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onVerify(String code, boolean trust) {
        fragment.verifyTwoFactor(code, trust);
        // The static showing flag is cleared in both outcomes.
        ProfilePostsFragment.isTwoFactorDialogShowing = false;
    }

    @Override
    public void onCancel() {
        fragment.signInListener.onFailure(-1, fragment.context.getString(R.string.two_factor_cancel), "0");
        ProfilePostsFragment.isTwoFactorDialogShowing = false;
    }
}
