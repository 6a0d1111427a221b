package com.syledor.tools;

import android.app.Activity;

import com.syledor.tapatalkpro.util.ThemeUtil;

/**
 * Window setup shared by the app's screens.
 */
public class ActivityUtil {

    /** Gives the activity's status bar the theme colour. */
    public static void initActivity(Activity activity) {
        ThemeUtil.applyThemeStatusBar(activity, false);
    }
}
