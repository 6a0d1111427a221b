/*
 * Click handler that passes the held ObLoginFragment to its static email-login entry point on
 * every click.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ObLoginFragment fragment;

    ActionClickListener(ObLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ObLoginFragment.loginWithEmail(fragment);
    }
}
