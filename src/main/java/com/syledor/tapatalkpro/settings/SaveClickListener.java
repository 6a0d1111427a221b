package com.syledor.tapatalkpro.settings;

import android.view.View;

/**
 * Save button of UpdateTTIDPwdEmailActivity: view type 3 submits the email, 1 sets a first
 * password (no old one) and 2 changes the password.
 */
class SaveClickListener implements View.OnClickListener {
    private final UpdateTTIDPwdEmailActivity host;

    SaveClickListener(UpdateTTIDPwdEmailActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.viewType == 3) {
            UpdateTTIDPwdEmailActivity.submitEmail(host);
        } else {
            UpdateTTIDPwdEmailActivity.submitPassword(host, host.viewType == 1);
        }
    }
}
