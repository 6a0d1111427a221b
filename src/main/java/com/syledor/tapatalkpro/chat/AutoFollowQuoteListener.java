/*
 * Writes the quote-post auto-follow switch through the owning fragment's helper under
 * "auto_follow_quote_post", as 1 when checked and 0 when unchecked.
 */
package com.syledor.tapatalkpro.chat;

import android.preference.Preference;

class AutoFollowQuoteListener implements Preference.OnPreferenceChangeListener {
    final AutoFollowSettingFragment owner;

    AutoFollowQuoteListener(AutoFollowSettingFragment owner) {
        this.owner = owner;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = ((Boolean)newValue).booleanValue();
        this.owner.autoFollowHelper.updateSetting("auto_follow_quote_post", isChecked?1:0);
        // Returning true lets the preference keep the new value.
        return true;
    }

}
