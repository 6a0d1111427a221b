/*
 * Runnable that moves input focus to the activity's tag search field when run.
 */
package com.syledor.tapatalkpro.directory.onboarding;

class ObSearchTagFocusRunnable implements Runnable {
    final ObSearchTagActivity activity;

    ObSearchTagFocusRunnable(ObSearchTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchEdit.requestFocus();
    }
}
