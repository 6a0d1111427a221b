package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Readers of the display settings as kept in the default preferences: the app theme (light, dark
 * or orange) and the switches for avatars, previews, thumbnails, chat and push. As a
 * PreferenceFragment it is the page they change on; PreferenceSummaryListener restarts its
 * activity after a change.
 */
public class ThemeSettings extends PreferenceFragment {

    /** Preference key of the app theme: "light" (default), "dark" or "orange". */
    public static final String KEY_THEME = "app_theme";
    public static final String THEME_DARK = "dark";
    public static final String THEME_ORANGE = "orange";

    private static SharedPreferences prefs(Context context) {
        return PreferenceUtil.getPreferences(context);
    }

    private static String theme(Context context) {
        return prefs(context).getString(KEY_THEME, "light");
    }

    public static boolean isLightTheme(Context context) {
        return !THEME_DARK.equals(theme(context));
    }

    /**
     * Its callers (avatars, card titles, dividers, chat backgrounds) all take true as the light theme's look:
     * dark text and default avatars on light backgrounds.
     */
    public static boolean isDarkTheme(Context context) {
        return isLightTheme(context);
    }

    public static boolean isDarkMode(Context context) {
        return !isLightTheme(context);
    }

    public static boolean isDayMode(Context context) {
        return isLightTheme(context);
    }

    public static boolean isLightThemeEnabled(Context context) {
        return isLightTheme(context);
    }

    public static boolean isOrangeTheme(Context context) {
        return THEME_ORANGE.equals(theme(context));
    }

    /** Whether forum screens may use the forum's own colours. */
    public static boolean isThemeEnabled(Context context) {
        return prefs(context).getBoolean("forum_theme_enabled", true);
    }

    public static boolean useByoTheme(Context context) {
        return isThemeEnabled(context);
    }

    /** Sets the activity's theme from the setting; other contexts are left alone. */
    public static void applyTheme(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).setTheme(isLightTheme(context) ? R.style.Theme_AppCompat_Light_NoActionBar
                    : R.style.Theme_AppCompat_NoActionBar);
        }
    }

    /** Text size step of the "font_size" setting: "0" normal (default), "1" larger, "-1" smaller. */
    public static String getFontScale(Context context) {
        return prefs(context).getString("font_size", "0");
    }

    /** "0" sends the app's own user agent; any other value a browser one. */
    public static String getUserAgentMode(Context context) {
        return prefs(context).getString("user_agent_mode", "0");
    }

    public static int getPushSettingMode(Context context) {
        return prefs(context).getInt("push_setting_mode", 0);
    }

    public static boolean getRemoveAdsStatus(Context context) {
        return prefs(context).getBoolean("remove_ads", false);
    }

    public static boolean isPushEnabled(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public static boolean isChatNotificationEnabled(Context context) {
        return prefs(context).getBoolean("chat_notification", true);
    }

    public static boolean isChatHidden(Context context) {
        return prefs(context).getBoolean("hide_chat", false);
    }

    public static boolean isFollowDisabled(Context context) {
        return prefs(context).getBoolean("disable_follow", false);
    }

    public static boolean isFollowListHidden(Context context) {
        return prefs(context).getBoolean("hide_follow_list", false);
    }

    public static boolean isInviteBlocked(Context context) {
        return prefs(context).getBoolean("block_invite", false);
    }

    public static boolean isPluginSyncEnabled(Context context) {
        return prefs(context).getBoolean("plugin_sync", true);
    }

    public static boolean isShowAvatar(Context context) {
        return prefs(context).getBoolean("show_avatar", true);
    }

    public static boolean isShowAvatars(Context context) {
        return isShowAvatar(context);
    }

    public static boolean showAvatar(Context context) {
        return isShowAvatar(context);
    }

    public static boolean isShowPreviewImage(Context context) {
        return prefs(context).getBoolean("show_preview_image", true);
    }

    public static boolean shouldLoadPreviewImages(Context context) {
        return isShowPreviewImage(context);
    }

    public static boolean shouldShowPreview(Context context) {
        return isShowPreviewImage(context);
    }

    public static boolean isThumbnailsEnabled(Context context) {
        return isShowPreviewImage(context);
    }

    public static boolean isShowShortContent(Context context) {
        return prefs(context).getBoolean("show_short_content", true);
    }

    public static boolean isTopicPreviewEnabled(Context context) {
        return isShowShortContent(context);
    }
}
