/*
 * Every light-or-dark choice goes through pickByTheme, which asks ThemeSettings for the current
 * theme and returns one of two ints the caller passes in. Most public methods are aliases that
 * forward to it or to one of the other helpers unchanged. Coloured HTML is made by resolving the
 * picked colour resource and formatting it into a font tag. Button and row backgrounds are built
 * as new drawables on each call, with the theme colour read from ThemeManager. The activity-level
 * methods either hand the theme to ThemeSettings or, for onboarding, set the status bar and action
 * bar directly.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Picks the light or dark variant of a resource by the theme setting, and styles screens, buttons,
 * check boxes and coloured HTML text with it.
 */
public class ThemeUtil {

    /** {@code light} under the light theme, {@code dark} otherwise. */
    public static int pickByTheme(Context context, int light, int dark) {
        // The setting is asked on every call and nothing is cached here, so a theme change shows
        // up in the next call.
        return ThemeSettings.isLightTheme(context) ? light : dark;
    }

    /**
     * Both operands are Integer, so nothing is unboxed and a null argument is returned as it is.
     */
    public static Integer getResByTheme(Context context, Integer light, Integer dark) {
        return ThemeSettings.isLightTheme(context) ? light : dark;
    }

    public static Integer getColorResByTheme(Context context, Integer light, Integer dark) {
        return getResByTheme(context, light, dark);
    }

    /**
     * This method and each one down to pickResource pass the same pair to pickByTheme unchanged;
     * only their names differ.
     */
    public static int getThemedDrawable(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int getThemedResource(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int getThemedResId(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int getResIdByTheme(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int getDrawableByTheme(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int getThemeDrawable(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int getThemedIconRes(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int getThemedIcon(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int getThemeResource(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int getThemeResId(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int resolveThemeResource(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int pickDrawable(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    public static int pickResource(Context context, int light, int dark) {
        return pickByTheme(context, light, dark);
    }

    /** Picks between two values, colours or colour resources alike. */
    public static int getThemeColor(Context context, int light, int dark) {
        // No resource lookup happens here, so passing colour resource ids returns an id that the
        // caller must still resolve, for example with ContextCompat.getColor.
        return pickByTheme(context, light, dark);
    }

    // ---- coloured HTML text

    /** The text in a font tag of the themed colour, bold when asked. */
    public static String getColoredText(Context context, String text, int lightColorRes, int darkColorRes,
                                        boolean bold) {
        // Both arguments must be colour resource ids, not colour values; the picked id is resolved
        // to ARGB before formatting, and ContextCompat.getColor throws Resources.NotFoundException
        // for an unknown id.
        int color = ContextCompat.getColor(context, pickByTheme(context, lightColorRes, darkColorRes));
        return getStyledText(text, color, bold);
    }

    public static String getColoredHtml(Context context, String text, int lightColorRes, int darkColorRes,
                                        boolean bold) {
        // An alias of getColoredText.
        return getColoredText(context, text, lightColorRes, darkColorRes, bold);
    }

    public static String getColoredName(Context context, String text, int lightColorRes, int darkColorRes,
                                        boolean bold) {
        return getColoredText(context, text, lightColorRes, darkColorRes, bold);
    }

    public static String getStyledText(String text, int color, boolean bold) {
        // The mask drops the alpha byte and %06X pads to six digits: 0xFF12B5D9 gives "#12B5D9",
        // and 0xFF0000FF gives "#0000FF", not "#FF". A null text yields an empty font tag.
        String html = "<font color=\"#" + String.format("%06X", color & 0xFFFFFF) + "\">"
                + (text == null ? "" : text) + "</font>";
        // Bold wraps the whole font tag, not the text inside it.
        return bold ? "<b>" + html + "</b>" : html;
    }

    // ---- colours of the pull-to-refresh spinner

    public static int[] getRefreshColors() {
        // These are colour resource ids, not resolved colours, and a new array is made on each
        // call.
        return new int[]{R.color.blue_12b5d9, R.color.orange_f0642c, R.color.text_blue_14B6DA};
    }

    public static int[] getRefreshColorSchemes() {
        return getRefreshColors();
    }

    public static int[] getRefreshColorResources() {
        return getRefreshColors();
    }

    public static int[] getSwipeColors() {
        return getRefreshColors();
    }

    // ---- text colours

    public static void setThemedTextColor(Context context, TextView textView, boolean light) {
        // The flag comes from the caller, not from the theme setting: true picks text_black_3b and
        // false picks text_white.
        textView.setTextColor(ContextCompat.getColor(context, light ? R.color.text_black_3b : R.color.text_white));
    }

    public static void applyThemeTextColor(Context context, TextView textView, boolean light) {
        setThemedTextColor(context, textView, light);
    }

    // ---- buttons and backgrounds

    private static GradientDrawable roundRect(Context context, int color) {
        // Each call makes its own drawable, so the pressed and normal states of a
        // StateListDrawable never share one object.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The corner radius is 2dp, turned into pixels for the device density.
        drawable.setCornerRadius(StringUtils.dpToPx(context, 2f));
        return drawable;
    }

    /** A rounded button of the colour, darker while pressed. */
    public static StateListDrawable getSelectableButton(Context context, int color) {
        StateListDrawable states = new StateListDrawable();
        // The pressed look mixes the colour with opaque black at the ratio 0.2 that
        // StringUtils.blendColors is given.
        states.addState(new int[]{android.R.attr.state_pressed},
                roundRect(context, StringUtils.blendColors(color, 0xFF000000, 0.2f)));
        // The pressed state must be added first: StateListDrawable uses the first state that
        // matches, and the empty state set matches every state, so adding it first would hide the
        // pressed look.
        states.addState(new int[]{}, roundRect(context, color));
        return states;
    }

    /** A button in the forum's (or app's) theme colour. */
    public static Drawable getButtonBackground(Context context) {
        // The theme colour is read when the drawable is built, so a drawable made before the
        // colour changes keeps the old colour.
        return getSelectableButton(context, ThemeManager.getInstance().getThemeColor(context));
    }

    public static Drawable getButtonBackground(Context context, int color) {
        return getSelectableButton(context, color);
    }

    public static Drawable getBackgroundDrawable(Context context) {
        return getButtonBackground(context);
    }

    public static Drawable getDefaultButtonBackground(Context context) {
        return getButtonBackground(context);
    }

    /** The outlined message button of a profile. */
    public static Drawable getMessageButtonBackground(Context context) {
        // The fill is white or dark, depending on the theme, and the 1dp outline below takes the
        // theme colour.
        GradientDrawable drawable = roundRect(context, ContextCompat.getColor(context,
                pickByTheme(context, R.color.all_white, R.color.background_black_2c2e30)));
        drawable.setStroke(StringUtils.dpToPx(context, 1f), ThemeManager.getInstance().getThemeColor(context));
        return drawable;
    }

    /** The background of a selected list row. */
    public static void setSelectedBackground(Activity activity, View view) {
        // A fresh ColorDrawable replaces whatever background the view had.
        view.setBackground(new ColorDrawable(ContextCompat.getColor(activity,
                pickByTheme(activity, R.color.gray_e8, R.color.background_black_3e))));
    }

    public static void applyFabTheme(Context context, View fab) {
        // This tints the view's existing background rather than replacing it.
        fab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getInstance().getThemeColor(context)));
    }

    public static void tintCheckBox(Context context, CheckBox checkBox) {
        // Only the check mark button is tinted; the label's text colour is left unchanged.
        checkBox.setButtonTintList(ColorStateList.valueOf(ThemeManager.getInstance().getThemeColor(context)));
    }

    public static void setCheckBoxTheme(Context context, CheckBox checkBox) {
        tintCheckBox(context, checkBox);
    }

    public static void applyCheckBoxTheme(Context context, CheckBox checkBox) {
        tintCheckBox(context, checkBox);
    }

    // ---- screens

    /** Sets the activity's theme from the theme setting. */
    public static void applyTheme(Activity activity) {
        ThemeSettings.applyTheme(activity);
    }

    /**
     * The onboarding look ({@code onboarding} true): light status bar and a toolbar in the theme
     * colour (see applyToolbarTheme); else the theme from the setting.
     */
    public static void applyTheme(AppCompatActivity activity, boolean onboarding) {
        // The onboarding path skips ThemeSettings.applyTheme, so only the status bar and the
        // action bar are changed.
        if (!onboarding) {
            ThemeSettings.applyTheme(activity);
            return;
        }
        applyThemeStatusBar(activity, true);
        applyToolbarTheme(activity, true);
    }

    public static void apply(AppCompatActivity activity, boolean onboarding) {
        applyTheme(activity, onboarding);
    }

    public static void applyThemeStatusBar(Activity activity, boolean onboarding) {
        // For onboarding the status bar is white; otherwise it takes the theme colour.
        activity.getWindow().setStatusBarColor(onboarding ? ContextCompat.getColor(activity, R.color.all_white)
                : ThemeManager.getInstance().getThemeColor(activity));
        if (onboarding) {
            // A light status bar makes the system icons dark so they stay visible on white.
            // setSystemUiVisibility replaces all the flags, and the non-onboarding path never
            // clears this one.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** The bar takes the theme colour: BaseActivity puts a white title and back arrow on it. */
    public static void applyToolbarTheme(AppCompatActivity activity, boolean onboarding) {
        // The action bar exists only after setSupportActionBar or a theme that provides one, so
        // calling this earlier does nothing.
        if (activity.getSupportActionBar() == null) return;
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeManager.getInstance().getThemeColor(activity)));
    }
}
