/*
 * Hides the soft keyboard of the tag search field on every scroll state change of the list,
 * including when a drag starts and when scrolling settles to idle.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class ObSearchTagScrollListener extends RecyclerView.OnScrollListener {
    final ObSearchTagActivity activity;

    ObSearchTagScrollListener(ObSearchTagActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        TkUtils.hideSoftKeyboard(activity, activity.searchEdit);
    }
}
