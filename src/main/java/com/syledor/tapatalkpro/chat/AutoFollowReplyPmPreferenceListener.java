/*
 * Turns a change of the auto-follow-on-PM-reply switch into the integer setting
 * auto_follow_reply_pm on the owning fragment's auto-follow helper, storing 1 for on and 0 for
 * off.
 */
package com.syledor.tapatalkpro.chat;

import android.preference.Preference;

class AutoFollowReplyPmPreferenceListener implements Preference.OnPreferenceChangeListener {
    final AutoFollowSettingFragment fragment;

    AutoFollowReplyPmPreferenceListener(AutoFollowSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isAutoFollowAtme;
        // newValue must be a Boolean, as a switch or checkbox preference supplies; any other type
        // fails this cast.
        if (((Boolean) newValue).booleanValue()) {
            isAutoFollowAtme = true;
        } else {
            isAutoFollowAtme = false;
        }
        this.fragment.autoFollowHelper.updateSetting("auto_follow_reply_pm", isAutoFollowAtme ? 1 : 0);
        // Returning true lets the preference keep the new value.
        return true;
    }
}
