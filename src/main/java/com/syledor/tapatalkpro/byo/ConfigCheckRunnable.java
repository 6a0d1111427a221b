/*
 * A second config source for ByoManager.startByoFlow. On a background thread it loads the first
 * stored forum and its purchased config and waits one second. It then passes them to
 * handleLoadedConfig on the UI thread, unless the remote request has already claimed the check.
 */
package com.syledor.tapatalkpro.byo;

import android.content.Intent;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.api.RebrandingManager;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumManager;

final class ConfigCheckRunnable implements Runnable {
    final BaseActivity activity;
    final RebrandingManager configLoader;
    final Intent intent;

    ConfigCheckRunnable(final BaseActivity activity, final RebrandingManager configLoader, final Intent intent) {
        this.activity = activity;
        this.configLoader = configLoader;
        this.intent = intent;
    }

    @Override
    public void run() {
        final ForumManager forumManager = new ForumManager();
        final TapatalkForum forum = forumManager.getFirstForum(activity);
        final RebrandingConfig config = configLoader.getPurchasedConfig(forum);
        // Without a stored forum or purchased config this source stays silent and leaves the
        // outcome to the remote request.
        if (forum == null || config == null) {
            return;
        }

        try {
            // The pause gives the remote request time to claim isChecking first; an interrupt only
            // ends the wait early.
            Thread.sleep(1000);
        } catch (final InterruptedException ignored) {
        }

        if (ByoManager.isChecking) {
            return;
        }

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ByoManager.handleLoadedConfig(forum, config, activity, intent);
                }
            });
        } catch (final Exception ignored) {
        }
    }
}
