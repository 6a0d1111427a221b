/*
 * Builds a settings screen of check boxes that control automatic following, and offers static
 * readers for the same stored flags. onActivityCreated creates a new PreferenceScreen and fills up
 * to three categories: chat auto-follow (only when chat is not hidden), topic subscription, and
 * self notification. Each check box takes its first state from the boolean already stored under
 * its own key, with true when nothing is stored, and passes changes to its own listener object.
 * Other code reads the flags through the static isAutoFollow and isPrefEnabled methods, which use
 * the same keys and the same true default, so a setting the user never touched counts as on.
 */
package com.syledor.tapatalkpro.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.syledor.tapatalkpro.api.PushSettingsManager;
import com.syledor.tapatalkpro.settings.AdvanceSettingActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;

/**
 * Preference fragment hosted by a BaseActivity that builds its screen entirely in code, so no
 * preference exists until onActivityCreated has run.
 */
public class AutoFollowSettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    private PreferenceScreen screen;
    /**
     * Set in onActivityCreated; it is the Context for every preference built here and the starting
     * point of the intent in onPreferenceClick.
     */
    BaseActivity activity;
    PushSettingsManager autoFollowHelper;
    private PreferenceCategory chatCategory;
    private PreferenceCategory topicCategory;
    private PreferenceCategory selfNotificationCategory;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        // Without a host activity nothing is built, and the fragment is left with no preference
        // screen.
        if (activity == null) return;
        autoFollowHelper = new PushSettingsManager(activity);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.setting_username_auto_follow));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A fresh screen is built on every call, and the category fields are cleared with it so
        // each new screen gets its categories added.
        screen = getPreferenceManager().createPreferenceScreen(activity);
        this.setPreferenceScreen(screen);
        chatCategory = topicCategory = selfNotificationCategory = null;

        // Chat auto-follow options appear only when the theme settings do not hide chat; the topic
        // and self-notification categories below are always added.
        if (!ThemeSettings.isChatHidden(activity)) {
            if (chatCategory == null) {
                chatCategory = new PreferenceCategory(activity);
                chatCategory.setTitle(activity.getString(R.string.social_setting_title_chat_auto_follow));
                screen.addPreference(chatCategory);

                CheckBoxPreference replyChatPref = new CheckBoxPreference(activity);
                replyChatPref.setTitle(activity.getString(R.string.social_setting_item_replied_chat));
                replyChatPref.setKey("social_setting_auto_follow_when_replied_chat");
                // The default comes from the value already stored under this same key, with true
                // when none exists, so on a first visit the box shows as checked;
                // isAutoFollowPrefEnabled reads the default shared preferences, which a
                // PreferenceFragment's manager uses by default.
                replyChatPref.setDefaultValue(isAutoFollowPrefEnabled(activity, "social_setting_auto_follow_when_replied_chat"));
                replyChatPref.setOnPreferenceChangeListener(new AutoFollowReplyChatPreferenceListener(this));
                chatCategory.addPreference(replyChatPref);

                CheckBoxPreference replyPmPref = new CheckBoxPreference(activity);
                replyPmPref.setTitle(activity.getString(R.string.social_setting_item_replied_pm));
                replyPmPref.setKey("social_setting_auto_follow_when_replied_pm");
                replyPmPref.setDefaultValue(isAutoFollowPrefEnabled(activity, "social_setting_auto_follow_when_replied_pm"));
                replyPmPref.setOnPreferenceChangeListener(new AutoFollowReplyPmPreferenceListener(this));
                chatCategory.addPreference(replyPmPref);

                CheckBoxPreference quotedPref = new CheckBoxPreference(activity);
                quotedPref.setTitle(activity.getString(R.string.social_setting_item_quoted_posts));
                quotedPref.setKey("social_setting_auto_follow_when_quoted_posts");
                quotedPref.setDefaultValue(isAutoFollowPrefEnabled(activity, "social_setting_auto_follow_when_quoted_posts"));
                quotedPref.setOnPreferenceChangeListener(new AutoFollowQuoteListener(this));
                chatCategory.addPreference(quotedPref);

                CheckBoxPreference likedPref = new CheckBoxPreference(activity);
                likedPref.setTitle(activity.getString(R.string.social_setting_item_liked_posts));
                likedPref.setKey("social_setting_auto_follow_when_liked_posts");
                likedPref.setDefaultValue(isAutoFollowPrefEnabled(activity, "social_setting_auto_follow_when_liked_posts"));
                likedPref.setOnPreferenceChangeListener(new AutoFollowLikeListener(this));
                chatCategory.addPreference(likedPref);
            }
        }


        if (topicCategory == null) {
            topicCategory = new PreferenceCategory(activity);
            topicCategory.setTitle(activity.getString(R.string.auto_subscribe_thread_when_i));
            // The category joins the screen before it receives any check boxes, so each box is
            // attached to the screen's preference manager as it is added.
            screen.addPreference(topicCategory);

            CheckBoxPreference topicSubscriptionPref = new CheckBoxPreference(activity);
            topicSubscriptionPref.setTitle(activity.getString(R.string.autofollow_setting_posted_a_new_topic));
            // Read before the key is set: the stored AF_TOPIC value, or true if there is none,
            // becomes the box's first state, and isAutoFollowTopicEnabled reads the same key.
            boolean enable = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("AF_TOPIC", true);
            topicSubscriptionPref.setKey("AF_TOPIC");
            topicSubscriptionPref.setDefaultValue(enable);
            topicSubscriptionPref.setOnPreferenceChangeListener(new TopicSubscriptionListener(this));
            topicCategory.addPreference(topicSubscriptionPref);

            CheckBoxPreference afPostPref = new CheckBoxPreference(activity);
            afPostPref.setTitle(activity.getString(R.string.autofollow_setting_posted_a_new_reply));
            // enable is reused for each key in turn; AF_POST and AF_LIKE follow the same
            // read-then-default pattern as AF_TOPIC.
            enable = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("AF_POST", true);
            afPostPref.setKey("AF_POST");
            afPostPref.setDefaultValue(enable);
            afPostPref.setOnPreferenceChangeListener(new AfPostPreferenceListener(this));
            topicCategory.addPreference(afPostPref);

            CheckBoxPreference afLikePref = new CheckBoxPreference(activity);
            afLikePref.setTitle(activity.getString(R.string.autofollow_setting_liked_a_post));
            enable = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("AF_LIKE", true);
            afLikePref.setKey("AF_LIKE");
            afLikePref.setDefaultValue(enable);
            afLikePref.setOnPreferenceChangeListener(new AfLikePreferenceListener(this));
            topicCategory.addPreference(afLikePref);
        }


        if (selfNotificationCategory == null) {
            selfNotificationCategory = new PreferenceCategory(activity);
            selfNotificationCategory.setTitle(activity.getString(R.string.setting_also));
            screen.addPreference(selfNotificationCategory);

            CheckBoxPreference selfPref = new CheckBoxPreference(activity);
            selfPref.setKey("SelfNotification");
            selfPref.setTitle(R.string.add_my_post_to_you);
            // Unlike the other boxes, this value is read through
            // PreferenceUtil.getSharedPreferences rather than the default shared preferences; the
            // default is still true.
            boolean isSelfCheck = PreferenceUtil.getSharedPreferences(activity).getBoolean("SelfNotification", true);
            selfPref.setDefaultValue(isSelfCheck);
            selfPref.setOnPreferenceChangeListener(new SelfNotificationListener(this));
            selfNotificationCategory.addPreference(selfPref);
        }
    }



    public static boolean isAutoFollowLikedEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AF_LIKE", true);
    }

    /**
     * Needs both the stored AF_TOPIC flag (true when unset) and the caller's isNotifications: a
     * stored false gives false even when isNotifications is true, and an unset key with
     * isNotifications false also gives false.
     */
    public static boolean isAutoFollowTopicEnabled(Context context, boolean isNotifications) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AF_TOPIC", true) && isNotifications;
    }

    public static boolean isAutoFollowPostEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AF_POST", true);
    }

    /**
     * General form of the lookups around it: any key, the default shared preferences, and true
     * when the key is missing.
     */
    public static boolean isPrefEnabled(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    /**
     * Reads the same key as the liked-posts check box in the chat category, so it reports whatever
     * the user ticked there.
     */
    public static boolean isAutoFollowLikedPostsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("social_setting_auto_follow_when_liked_posts", true);
    }

    public static boolean isAutoFollowQuotedPostsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("social_setting_auto_follow_when_quoted_posts", true);
    }

    /**
     * Instance version of isPrefEnabled, used while building the chat check boxes.
     */
    public boolean isAutoFollowPrefEnabled(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        // Only the customize-message key opens AdvanceSettingActivity with a channel extra; any
        // other key does nothing.
        switch (pref.getKey()) {
            case "item_click_customize_message":
                Intent intent = new Intent(activity, AdvanceSettingActivity.class);
                intent.putExtra("channel", "custiomize_invite_message");
                startActivity(intent);
                break;
            default:
                break;
        }
        // Returning false reports the click as not handled, so the preference's normal click
        // handling still runs.
        return false;
    }
}
