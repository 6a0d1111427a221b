package com.syledor.tapatalkpro.activity.forum.subforum;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.Subforum;

/**
 * Runs the menu actions of a subforum for a screen.
 */
public interface SubforumActionHandler {
    void showSubforumMenu(Activity activity, Subforum subforum, SubforumActionListener listener);

    void refreshInBackground(Subforum subforum);
}
