/*
 * Click handler that starts Google sign-in on the held ObLoginFragment each time its view is
 * clicked.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

class GoogleSignInClickListener implements View.OnClickListener {
    final ObLoginFragment fragment;

    GoogleSignInClickListener(ObLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startGoogleSignIn();
    }
}
