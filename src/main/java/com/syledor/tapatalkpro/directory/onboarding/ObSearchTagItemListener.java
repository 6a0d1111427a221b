package com.syledor.tapatalkpro.directory.onboarding;

import android.view.View;

import com.syledor.tapatalkpro.bean.InterestTag;

class ObSearchTagItemListener implements InterestTagAdapter.ItemClickListener {
    final ObSearchTagActivity activity;

    ObSearchTagItemListener(ObSearchTagActivity activity) {
        this.activity = activity;
    }

    /**
     * Placeholder clicks are ignored.
     */
    @Override
    public void onHeaderClick(final View view) {

    }

    /**
     * Adds the tapped tag only once, then returns the selected tags to the caller. The
     * item at position must be an InterestTag.
     */
    @Override
    public void onItemClick(final View view, final int position) {
        InterestTag tag = (InterestTag) activity.adapter.getItem(position);
        if (!activity.selectedTags.contains(tag))
            activity.selectedTags.add(tag);
        activity.updateSelectedTags();
    }
}
