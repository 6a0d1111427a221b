/*
 * Sign-in listener whose failure and success callbacks both do nothing. The constructor accepts a
 * ForumSignIn and discards it.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.ForumStatus;

class NoopSignInListener implements ForumSignIn.SignInListener{
    NoopSignInListener(ForumSignIn signIn){}

    @Override
    public void onFailure(int responseCode, String msg, String signTokenExpireTime) {

    }

    @Override
    public void onSuccess(ForumStatus forumStatus) {

    }
}
