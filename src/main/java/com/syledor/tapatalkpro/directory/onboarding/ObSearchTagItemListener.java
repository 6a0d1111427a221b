package com.syledor.tapatalkpro.directory.onboarding;

import android.view.View;

import com.syledor.tapatalkpro.bean.InterestTag;

class ObSearchTagItemListener implements ForumUserAdapter.ItemClickListener {
    final ObSearchTagActivity activity;

    ObSearchTagItemListener(ObSearchTagActivity activity) {
        this.activity = activity;
    }

    /**
     * Placeholder clicks are ignored.
     */
    @Override
    public void onPlaceholderClick(final View view) {

    }

    /**
     * Adds the tapped tag only once, then refreshes the selected tags even if nothing changed. The
     * item at position in getData() must be an InterestTag.
     */
    @Override
    public void onTagSelected(final View view, final int position) {
        InterestTag tag = (InterestTag) activity.tagAdapter.getData().get(position);
        if (!activity.selectedTags.contains(tag))
            activity.selectedTags.add(tag);
        activity.updateSelectedTags();
    }
}
