package com.syledor.tapatalkpro.activity.forum;

import android.app.Activity;

/**
 * A forum screen (activity or fragment) that engine tasks and openers report back to. A screen
 * overrides the progress and reload steps it has; the others do nothing.
 */
public interface ForumActivity {

    Activity getActivity();

    default void showProgress() {
    }

    default void hideProgress() {
    }

    default void onRefresh() {
    }

    default void onReload() {
    }

    /**
     * Shown while a forum is being opened.
     */
    default void showLoading() {
        showProgress();
    }

    default void dismissProgress() {
        hideProgress();
    }

    /**
     * Called after a login that a moderator action asked for, to redo the screen's request.
     */
    default void retryLogin() {
        onReload();
    }
}
