/*
 * Closing the tab customization tip stores false under show_tip_for_customizationtab and hides the
 * tip view at once.
 */
package com.syledor.tapatalkpro.activity.forum.tab;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Close button of the tab customization tip: hides the tip for good.
 */
class TipCloseListener implements View.OnClickListener {
    final CustomizationTabsActivity activity;
    final SharedPreferences preferences;

    TipCloseListener(CustomizationTabsActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onClick(View v) {
        // apply writes in the background, so the flag persists without blocking the click.
        preferences.edit().putBoolean("show_tip_for_customizationtab", false).apply();
        activity.tipView.setVisibility(View.GONE);
    }
}
