package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.activity.directory.ics.IcsEntryActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;

/**
 * Back navigation for a screen opened from a link (intent_from 1). When such a screen is the only
 * one in its task, back would leave the app, so it goes to the place the link set in
 * intent_backto instead: 16 the link's forum (or the app's start screen without one), 6 the start
 * screen (the user is logged out), 0 nowhere special.
 */
public class BackPressHandler {
    private final Activity activity;
    private final TapatalkForum forum;
    private final int from;
    private final int backTo;

    public BackPressHandler(Activity activity, TapatalkForum forum, int from, int backTo) {
        this.activity = activity;
        this.forum = forum;
        this.from = from;
        this.backTo = backTo;
    }

    /**
     * Returns true when it opened the back target and finished the screen; false leaves the back
     * press to the caller.
     */
    public boolean handleBack() {
        if (from != 1 || backTo == 0 || activity == null || !activity.isTaskRoot()) {
            return false;
        }
        if (backTo == 16 && forum != null) {
            forum.openTapatalkForum(activity);
        } else {
            activity.startActivity(new Intent(activity, IcsEntryActivity.class));
        }
        activity.finish();
        return true;
    }

    /**
     * Same as {@link #handleBack()}.
     */
    public boolean handleBackPress() {
        return handleBack();
    }
}
