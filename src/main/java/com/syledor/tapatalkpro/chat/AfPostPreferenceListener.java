/*
 * Turns a change of the auto-follow-post switch into an integer setting on the owning fragment's
 * auto-follow helper, storing 1 for on and 0 for off.
 */
package com.syledor.tapatalkpro.chat;

import android.preference.Preference;

class AfPostPreferenceListener implements Preference.OnPreferenceChangeListener {
    final AutoFollowSettingFragment fragment;

    AfPostPreferenceListener(AutoFollowSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isAutoFollowPost;
        // newValue must be a Boolean, as a switch or checkbox preference supplies; any other type
        // fails this cast.
        if (((Boolean) newValue).booleanValue()) {
            isAutoFollowPost = true;
        } else {
            isAutoFollowPost = false;
        }
        this.fragment.autoFollowHelper.updateSetting("AF_POST", isAutoFollowPost ? 1 : 0);
        // Returning true lets the preference keep the new value.
        return true;
    }
}
