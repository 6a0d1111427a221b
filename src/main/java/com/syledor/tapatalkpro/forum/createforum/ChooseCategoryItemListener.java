/*
 * Serves as ChooseCategoryActivity's InterestTagAdapter.InterestTagListener, keeping that activity
 * in a final field set once.
 */
package com.syledor.tapatalkpro.forum.createforum;

class ChooseCategoryItemListener implements InterestTagAdapter.InterestTagListener {
    final ChooseCategoryActivity activity;

    ChooseCategoryItemListener(ChooseCategoryActivity activity) {
        this.activity = activity;
    }
}
