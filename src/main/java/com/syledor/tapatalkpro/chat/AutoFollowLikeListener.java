/*
 * Writes the like-post auto-follow switch through the owning fragment's helper under
 * "auto_follow_like_post", as 1 when checked and 0 when unchecked.
 */
package com.syledor.tapatalkpro.chat;

import android.preference.Preference;

class AutoFollowLikeListener implements Preference.OnPreferenceChangeListener {
    final AutoFollowSettingFragment owner;

    AutoFollowLikeListener(AutoFollowSettingFragment owner) {
        this.owner = owner;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = ((Boolean)newValue).booleanValue();
        this.owner.autoFollowHelper.updateSetting("auto_follow_like_post", isChecked?1:0);
        // Returning true lets the preference keep the new value.
        return true;
    }

}
