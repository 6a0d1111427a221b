package com.syledor.tapatalkpro.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Public-profile privacy: whether others may see the user's public profile. The choice is kept
 * under "public_profile_enabled" in the default preferences, where the account info puts the
 * server's value, and sent to the server as the account setting of that name.
 */
public class PublicProfileFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        SwitchPreference publicProfile = new SwitchPreference(getActivity());
        publicProfile.setKey("public_profile_enabled");
        publicProfile.setTitle(R.string.setting_public_profile);
        publicProfile.setSummary(R.string.setting_public_profile_summary);
        publicProfile.setChecked(PreferenceUtil.getDefaultPreferences(getActivity()).getBoolean("public_profile_enabled", true));
        publicProfile.setPersistent(false);
        publicProfile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean) newValue;
                PreferenceUtil.getDefaultPreferences(getActivity()).edit()
                        .putBoolean("public_profile_enabled", enabled).apply();
                ForumOpener.fetchRemote(getActivity(),
                        ServiceUrls.addIntSettingUrl(getActivity(), "public_profile_enabled", enabled ? 1 : 0), null);
                return true;
            }
        });
        screen.addPreference(publicProfile);
        setPreferenceScreen(screen);
    }
}
