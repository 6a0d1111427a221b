/*
 * Link handler for a TextView: any link tapped, whatever its URL, opens the sign-up fragment of
 * the held OnboardingLoginFragment.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.widget.TextView;

import com.syledor.tools.links.UrlMovementMethod;

class GoogleSpanClickListener extends UrlMovementMethod {
    final OnboardingLoginFragment fragment;

    GoogleSpanClickListener(OnboardingLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUrlClicked(TextView textView, String url) {
        fragment.openSignUpFragment();
    }
}
