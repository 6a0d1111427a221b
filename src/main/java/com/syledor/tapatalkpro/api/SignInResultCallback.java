/*
 * Finishes a sign-in once the user lookup answers.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.account.UserRetriever;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.sso.SsoStatus;

class SignInResultCallback implements UserRetriever.RetrieveCallback {
    final ProfilePostsFragment fragment;
    final TapatalkForum forum;
    final SsoStatus.ErrorStatus errorStatus;
    final String action;

    SignInResultCallback(ProfilePostsFragment fragment, TapatalkForum forum,
                         SsoStatus.ErrorStatus errorStatus, String action){
        this.fragment = fragment;
        this.forum = forum;
        this.errorStatus = errorStatus;
        this.action = action;
    }


    /**
     * Runs the same final steps whether or not the lookup succeeded: it handles the stored error
     * status, reports success with the fragment's forum status, and finishes sign-in. action must
     * be non-null; it marks a sign-in when it equals sign_in, ignoring case. A failed lookup first
     * clears userRetrieved.
     */
    @Override
    public void onResult(boolean success, boolean getSubscription) {
        if (success) {
            if (getSubscription) {
                b.b.a.a.a_2.d("eventname_byo_update_tapatalkid");
            }
        } else {
            fragment.userRetrieved = false;
        }
        fragment.handleErrorStatus(forum, errorStatus);
        fragment.signInListener.onSuccess(fragment.forumStatus);
        fragment.finishSignIn(true, action.equalsIgnoreCase("sign_in"));
    }
}
