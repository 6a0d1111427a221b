/*
 * Builds one of three settings pages in code, picked by the intent's "channel" extra, as a
 * PreferenceFragment placed over the activity's content. Each switch and text field saves itself
 * under its key in the default shared preferences as the user changes it. An unknown or missing
 * channel gives an empty page with no title set here.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import androidx.appcompat.app.AppCompatActivity;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Shows one settings page, chosen by the "channel" extra: "tapatalk_push_settings" (push
 * switches), "custiomize_invite_message" (the invite text) or "site_feedsettings" (what a forum,
 * extra "tapatalkforum", or a tag, extra "interest" with "isInterest", puts into the feed).
 */
public class AdvanceSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A theme with an action bar, which shows the page title and the back arrow.
        setTheme(ThemeSettings.isLightTheme(this) ? R.style.Theme_AppCompat_Light_DarkActionBar : R.style.Theme_AppCompat);
        // super.onCreate runs after setTheme so the chosen theme also applies to the action bar.
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation. After a recreation the platform fragment manager restores
        // SettingsPage, which rebuilds its screen from the same intent.
        if (savedInstanceState == null) {
            // Uses the platform getFragmentManager because PreferenceFragment is an android.app
            // fragment, not an androidx one.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsPage()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes the page, since each preference has already been saved when it changed.
        finish();
        return true;
    }

    /** The switches of the page the activity's channel names, on the default preferences. */
    public static class SettingsPage extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The cast ties this fragment to AdvanceSettingActivity; the page reads its channel
            // from the activity's intent, not from fragment arguments.
            AdvanceSettingActivity activity = (AdvanceSettingActivity) getActivity();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);
            String channel = activity.getIntent().getStringExtra("channel");
            if ("tapatalk_push_settings".equals(channel)) {
                activity.setTitle(R.string.advance_setting_push_title);
                // Push keys are prefixed with the user id, so each account keeps its own switches;
                // for example, user 42 gives "42pushsetting_pm". The recommend switch has no
                // prefix and is shared by all accounts.
                String user = String.valueOf(UserSession.getInstance().getUserId());
                addSwitch(screen, user + "pushsetting_pm", R.string.advance_setting_push_pm);
                addSwitch(screen, user + "pushsetting_subscribed", R.string.advance_setting_push_subscribed);
                addSwitch(screen, user + "pushsetting_metion", R.string.advance_setting_push_mention);
                addSwitch(screen, user + "pushsetting_like", R.string.advance_setting_push_like);
                addSwitch(screen, user + "pushsetting_newtopic", R.string.advance_setting_push_newtopic);
                addSwitch(screen, "pushsetting_recommend_topic", R.string.advance_setting_push_recommend);
            } else if ("custiomize_invite_message".equals(channel)) {
                activity.setTitle(R.string.advance_setting_invite_title);
                EditTextPreference message = new EditTextPreference(activity);
                message.setKey("custom_invite_message");
                message.setTitle(R.string.advance_setting_invite_title);
                screen.addPreference(message);
            } else if ("site_feedsettings".equals(channel)) {
                activity.setTitle(R.string.advance_setting_feed_title);
                // isInterest picks between a tag page and a forum page. A missing tag or forum
                // leaves the page titled but empty.
                if (activity.getIntent().getBooleanExtra("isInterest", false)) {
                    InterestTag tag = (InterestTag) activity.getIntent().getSerializableExtra("interest");
                    // The tag follows a | separator in the key, giving one switch per tag.
                    if (tag != null) addSwitch(screen, "feedsettings_tag|" + tag.getTag(), R.string.advance_setting_feed_tag);
                } else {
                    TapatalkForum forum = (TapatalkForum) activity.getIntent().getSerializableExtra("tapatalkforum");
                    if (forum != null) {
                        // Each forum id gets two switches, one for new and one for trending
                        // discussions.
                        addSwitch(screen, "feedsettings_newdiscussion|" + forum.getId(), R.string.advance_setting_feed_new);
                        addSwitch(screen, "feedsettings_trendingdiscussion|" + forum.getId(),
                                R.string.advance_setting_feed_trending);
                    }
                }
            }
            // Runs on every path, including an unknown channel, after all preferences are added.
            setPreferenceScreen(screen);
        }

        private void addSwitch(PreferenceScreen screen, String key, int titleRes) {
            Context context = screen.getContext();
            SwitchPreference preference = new SwitchPreference(context);
            preference.setKey(key);
            preference.setTitle(titleRes);
            // Default true, so a switch the user never touched shows as on.
            preference.setDefaultValue(true);
            screen.addPreference(preference);
        }
    }
}
