/*
 * Receives the result of the RebrandingManager request started in ByoManager.startByoFlow and
 * forwards it with the launching activity and intent to handleLoadedConfig, where a null forum or
 * config counts as a failed attempt.
 */
package com.syledor.tapatalkpro.byo;

import android.content.Intent;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.api.RebrandingManager;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;

final class ConfigLoadedCallback implements RebrandingManager.RebrandingListener {
    final BaseActivity activity;
    final Intent intent;

    ConfigLoadedCallback(final BaseActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onConfigApplied(final TapatalkForum forum, final RebrandingConfig config) {
        ByoManager.handleLoadedConfig(forum, config, activity, intent);
    }
}
