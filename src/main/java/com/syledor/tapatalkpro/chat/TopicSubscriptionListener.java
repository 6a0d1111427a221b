/*
 * Saves a change to the topic auto-follow preference through the fragment's autoFollowHelper as
 * setting AF_TOPIC, with 1 for true and 0 for false. It returns true so the preference accepts the
 * new value.
 */
package com.syledor.tapatalkpro.chat;

import android.preference.Preference;

class TopicSubscriptionListener implements Preference.OnPreferenceChangeListener {
    final AutoFollowSettingFragment fragment;

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        int i = ((Boolean)o).booleanValue() ? 1 : 0;
        fragment.autoFollowHelper.updateSetting("AF_TOPIC", i);
        return true;
    }

    TopicSubscriptionListener(AutoFollowSettingFragment autofollowsettingfragment) {
        fragment = autofollowsettingfragment;
    }
}
