/*
 * Positive-button listener for the demo-version notice shown by ByoManager.handleLoadedConfig. It
 * keeps the activity, config, forum and intent captured when the dialog was built, and resumes
 * startup by passing them to handlePurchase. The button index is ignored because the dialog sets
 * only a positive button.
 */
package com.syledor.tapatalkpro.byo;

import android.content.DialogInterface;
import android.content.Intent;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;

final class DemoDialogClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final RebrandingConfig config;
    final TapatalkForum forum;
    final Intent intent;

    DemoDialogClickListener(
            final BaseActivity activity, final RebrandingConfig config, final TapatalkForum forum, final Intent intent) {
        this.activity = activity;
        this.config = config;
        this.forum = forum;
        this.intent = intent;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        ByoManager.handlePurchase(activity, config, forum, intent);
    }
}
