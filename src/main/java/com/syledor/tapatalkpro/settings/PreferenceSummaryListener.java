/*
 * Listens for a preference change, shows the new value as that preference's summary, then posts a
 * refresh of the theme settings' activity to a handler, so the refresh runs only after this
 * callback has returned true and the value is accepted.
 */
package com.syledor.tapatalkpro.settings;

import android.os.Handler;
import android.preference.Preference;

import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
    final ThemeSettings themeSettings;

    PreferenceSummaryListener(ThemeSettings settings) {
        this.themeSettings = settings;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(newValue.toString());
        new Handler().post(new Runnable() {
            public void run() {
                TkUtils.refreshActivity(PreferenceSummaryListener.this.themeSettings.getActivity());
            }
        });
        return true;
    }
}
