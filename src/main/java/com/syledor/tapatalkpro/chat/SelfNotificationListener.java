/*
 * Sends the self-notification preference to the server whenever it changes. The new value must be
 * a Boolean and becomes 1 or 0 in a setting URL named SelfNotification, which is fetched through
 * ForumOpener. Returning true lets the preference keep the value at once.
 */
package com.syledor.tapatalkpro.chat;

import android.preference.Preference;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tools.request.ServiceUrls;

class SelfNotificationListener implements Preference.OnPreferenceChangeListener {
    final AutoFollowSettingFragment fragment;

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        int i = ((Boolean)o).booleanValue() ? 1 : 0;
        String url = ServiceUrls.addIntSettingUrl(fragment.activity, "SelfNotification", i);
        ForumOpener.fetchRemote(fragment.activity, url, null);
        return true;
    }

    SelfNotificationListener(AutoFollowSettingFragment autofollowsettingfragment) {
        fragment =autofollowsettingfragment;
    }
}
