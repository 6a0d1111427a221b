/*
 * Turns a change of the auto-follow-like switch into an integer setting on the owning fragment's
 * auto-follow helper, storing 1 for on and 0 for off.
 */
package com.syledor.tapatalkpro.chat;

import android.preference.Preference;

class AfLikePreferenceListener implements Preference.OnPreferenceChangeListener {
    final AutoFollowSettingFragment fragment;

    AfLikePreferenceListener(AutoFollowSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isAutoFollowLike;
        // newValue must be a Boolean, as a switch or checkbox preference supplies; any other type
        // fails this cast.
        if (((Boolean) newValue).booleanValue()) {
            isAutoFollowLike = true;
        } else {
            isAutoFollowLike = false;
        }
        this.fragment.autoFollowHelper.updateSetting("AF_LIKE", isAutoFollowLike ? 1 : 0);
        // Returning true lets the preference keep the new value.
        return true;
    }
}
