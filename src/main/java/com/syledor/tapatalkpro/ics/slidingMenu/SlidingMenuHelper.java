package com.syledor.tapatalkpro.ics.slidingMenu;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Helpers for pages shown inside a forum's home (SlidingMenuActivity).
 */
public class SlidingMenuHelper {

    /**
     * The forum home the page is shown in, or null when it is shown elsewhere.
     */
    public static SlidingMenuActivity getSlidingMenu(Activity activity) {
        return activity instanceof SlidingMenuActivity ? (SlidingMenuActivity) activity : null;
    }

    /**
     * Gives a page shown in the forum home a home button in the action bar.
     */
    public static void setupActionBar(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }
}
