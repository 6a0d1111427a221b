package com.syledor.tapatalkpro.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import app.base.BaseActivity;
import app.base.ForumToolbarActivity;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.byo.ByoManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Colours of the current screen: the forum's own colour on a forum screen when it has one and
 * forum themes are on, else the app's style colour; and the text, tab, button and icon colours
 * that go with it.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    private static TapatalkForum forumOf(Context context) {
        return context instanceof ForumToolbarActivity ? ((ForumToolbarActivity) context).getForum() : null;
    }

    /** Whether the screen shows a forum that has its own colour. */
    public boolean hasForumTheme(Context context) {
        TapatalkForum forum = forumOf(context);
        return forum != null && StringUtils.notEmpty(forum.getColor());
    }

    public boolean hasTheme(Context context) {
        return hasForumTheme(context);
    }

    /** True when the app's colour is used instead of a forum colour. */
    public boolean useDefaultColor(Context context) {
        return !hasForumTheme(context) || !ThemeSettings.isThemeEnabled(context);
    }

    /** The forum's colour, or the app's style colour when it has none. */
    public int getForumColor(Context context) {
        if (hasForumTheme(context)) {
            try {
                return Color.parseColor(forumOf(context).getColor());
            } catch (IllegalArgumentException ignored) {
            }
        }
        return ByoManager.getStyleColor(context);
    }

    public int getThemeColor(Context context) {
        return useDefaultColor(context) ? ByoManager.getStyleColor(context) : getForumColor(context);
    }

    public int getToolbarColor(Context context) {
        return getThemeColor(context);
    }

    public int getTabBackgroundColor(Context context) {
        return getThemeColor(context);
    }

    public int getUnreadColor(Context context) {
        return getThemeColor(context);
    }

    /** The theme colour as "#RRGGBB", as the colour picker takes it. */
    public String getPickerColor(Context context) {
        return String.format("#%06X", getThemeColor(context) & 0xFFFFFF);
    }

    public int getSearchHighlightColor(Context context) {
        return getThemeColor(context);
    }

    public int getAccentColor(Context context) {
        return ByoManager.getAccentColor(context);
    }

    /** Text on the page background in the theme colour; white on the dark theme. */
    public int getActionTextColor(Context context) {
        return ThemeSettings.isLightTheme(context) ? getThemeColor(context) : Color.WHITE;
    }

    public boolean isLightTheme(Context context) {
        return ThemeSettings.isLightTheme(context);
    }

    /** Whether the theme colour is so light that dark text must go on it. */
    public boolean isLightForumColor(Context context) {
        return ColorUtils.calculateLuminance(getThemeColor(context)) > 0.5;
    }

    /** Text and icon colour on a bar of the theme colour. */
    public int getTextColor(Context context) {
        return isLightForumColor(context) ? ContextCompat.getColor(context, R.color.text_black_3b) : Color.WHITE;
    }

    public int getSelectedTabColor(Context context) {
        return getTextColor(context);
    }

    public int getUnselectedTabColor(Context context) {
        return ColorUtils.setAlphaComponent(getTextColor(context), 0xB3);
    }

    public int getSelectedTabTextColor(Context context) {
        return getSelectedTabColor(context);
    }

    public int getUnselectedTabTextColor(Context context) {
        return getUnselectedTabColor(context);
    }

    public int getIndicatorColor(Context context) {
        return getTextColor(context);
    }

    public int getTabIndicatorColor(Context context) {
        return getTextColor(context);
    }

    /** Colours a tab bar: theme background, text and indicator colours. */
    public void styleTabLayout(Context context, TabLayout tabLayout) {
        tabLayout.setBackgroundColor(getTabBackgroundColor(context));
        tabLayout.setTabTextColors(getUnselectedTabTextColor(context), getSelectedTabTextColor(context));
        tabLayout.setSelectedTabIndicatorColor(getTabIndicatorColor(context));
    }

    // ---- drawables

    /** A toolbar icon tinted for the theme colour. */
    public Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) return null;
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, getTextColor(context));
        return drawable;
    }

    public Drawable getThemedDrawable(Context context, int resId) {
        return getDrawable(context, resId);
    }

    public Drawable getThemedIcon(Context context, int resId) {
        return getDrawable(context, resId);
    }

    /** A rounded button of the theme colour. */
    public GradientDrawable getThemeButtonDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getThemeColor(context));
        drawable.setCornerRadius(StringUtils.dpToPx(context, 2f));
        return drawable;
    }

    public Drawable getButtonBackground(Context context) {
        return ThemeUtil.getSelectableButton(context, getThemeColor(context));
    }

    /** The theme button, or with {@code forumColor} false the app's own colour. */
    public Drawable getButtonBackground(Context context, boolean forumColor) {
        return ThemeUtil.getSelectableButton(context,
                forumColor ? getThemeColor(context) : ByoManager.getStyleColor(context));
    }

    public Drawable getThemedButtonBackground(Context context) {
        return getButtonBackground(context);
    }

    public Drawable getButtonTheme(Context context) {
        return getButtonBackground(context);
    }

    public Drawable getFollowButtonBackground(Context context) {
        return getButtonBackground(context);
    }

    public GradientDrawable getFollowButtonDrawable(Context context) {
        return getThemeButtonDrawable(context);
    }

    // ---- menus

    /** Tints the toolbar's menu icons from item {@code from} on for the theme colour. */
    public void applyMenuTheme(Activity activity, int from) {
        if (!(activity instanceof BaseActivity) || ((BaseActivity) activity).toolbar == null) return;
        Menu menu = ((BaseActivity) activity).toolbar.getMenu();
        for (int i = from; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                Drawable icon = DrawableCompat.wrap(item.getIcon().mutate());
                DrawableCompat.setTint(icon, getTextColor(activity));
                item.setIcon(icon);
            }
        }
    }

    public void tintMenu(Activity activity, int from) {
        applyMenuTheme(activity, from);
    }

    public void updateMenuIcons(Activity activity, int from) {
        applyMenuTheme(activity, from);
    }
}
