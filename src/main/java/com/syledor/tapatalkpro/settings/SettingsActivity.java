/*
 * Hosts one preference fragment that builds its page in code, not from XML. The fragment reads the
 * hosting activity's intent to decide which entries to add, so the activity and fragment must stay
 * paired. Every entry except relative time is a link that starts another activity.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import androidx.appcompat.app.AppCompatActivity;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.AutoFollowSettingactivity;
import com.syledor.tapatalkpro.chat.ChatBlockListActivity;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * The app's settings, opened from the Me tab with the "channel" extra: "settings" (account,
 * public profile, blocked users, auto-follow, push, theme and time display) or "feed_settings"
 * (what goes into the feed).
 * It answers the Me tab's request with RESULT_OK, so the tab refreshes.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate to affect the window; every saved theme but
        // "dark", orange included, gets the light style.
        setTheme(ThemeSettings.isLightTheme(this) ? R.style.Theme_AppCompat_Light_DarkActionBar : R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set once at creation, so leaving by back, up or any finish reports OK.
        setResult(RESULT_OK);
        // On recreation the fragment manager restores the existing fragment; replacing again here
        // would rebuild it for nothing.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsPage()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** The entries of the page the activity's channel names, on the default preferences. */
    public static class SettingsPage extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The cast requires that this fragment is only ever hosted by SettingsActivity.
            SettingsActivity activity = (SettingsActivity) getActivity();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);
            // A missing extra gives null, which, like any value other than "feed_settings", builds
            // the general page.
            String channel = activity.getIntent().getStringExtra("channel");
            if ("feed_settings".equals(channel)) {
                activity.setTitle(R.string.settings_edit_feed);
                addLink(screen, R.string.settings_feed_interests, new Intent(activity, AdvanceSettingActivity.class)
                        .putExtra("channel", "site_feedsettings"));
            } else {
                activity.setTitle(R.string.Settings);
                // Account-bound links show only for a logged-in session; push and relative time
                // show either way.
                if (UserSession.getInstance().isLoggedIn()) {
                    addLink(screen, R.string.my_account, new Intent(activity, TapatalkAccountSettingsActivity.class));
                    addLink(screen, R.string.setting_public_profile, new Intent(activity, PublicProfileSettingActivity.class));
                    addLink(screen, R.string.blocked_list_users, new Intent(activity, ChatBlockListActivity.class));
                    addLink(screen, R.string.setting_username_auto_follow, new Intent(activity, AutoFollowSettingactivity.class));
                }
                addLink(screen, R.string.settings_pushnotifications, new Intent(activity, AdvanceSettingActivity.class)
                        .putExtra("channel", "tapatalk_push_settings"));
                // Unlike the links, this entry stores a value under AppSettings.KEY_RELATIVE_TIME
                // in the fragment's preference manager, reading true until the user changes it.
                CheckBoxPreference relativeTime = new CheckBoxPreference(activity);
                relativeTime.setKey(AppSettings.KEY_RELATIVE_TIME);
                relativeTime.setTitle(R.string.settings_relative_time);
                relativeTime.setDefaultValue(true);
                screen.addPreference(relativeTime);
            }
            setPreferenceScreen(screen);
        }

        /**
         * A plain entry whose only behaviour is launching its intent on tap; it is built from the
         * screen's own context.
         */
        private void addLink(PreferenceScreen screen, int titleRes, Intent intent) {
            Preference preference = new Preference(screen.getContext());
            preference.setTitle(titleRes);
            preference.setIntent(intent);
            screen.addPreference(preference);
        }
    }
}
